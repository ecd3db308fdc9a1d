package com.xb.xboardnext.vo

/**
 * 媒体文件信息
 * 包含文件的各种元数据信息以及存储路径
 */
data class MediaInfo(
    /** 文件大小 */
    var size: Long = 0,
    
    /** 文件名 */
    var fileName: String = "",
    
    /** MIME类型 */
    var mimeType: String = "",
    
    /** 最后修改时间 */
    var lastModified: Long = 0,
    
    /** 本地存储路径 */
    var localPath: String = "",
    
    /** Base64编码数据 */
    var base64Data: String = ""
)
