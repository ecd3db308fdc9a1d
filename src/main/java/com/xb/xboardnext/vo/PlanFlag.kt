package com.xb.xboardnext.vo

/**
 * A flag line of a plan card: its text and the asset image under flags/ (from PlanConf.flagMsg).
 */
class PlanFlag(val name: String, val value: String)
