package com.cytavel.atlas.business.setting

// 服务协议
const val agreementUrl = "https://m.app.example/h5-activity/latest/activity20210616043317185072.html"

// 常见问题
const val faqUrl = "https://m.app.example/h5-activity/latest/activity20210708083344747708.html"

// 客服电话
const val customerServiceUrl = "https://m.app.example/h5-activity/latest/activity20220726101107017062.html"
