/*
 * Holds two plain strings; PlanVo carries a list of these in myccs.
 */
package com.xb.xboardnext.vo

class PlanMsg(val ico: String, val cc: String)
