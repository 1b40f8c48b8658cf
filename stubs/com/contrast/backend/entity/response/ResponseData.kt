// Stand-in for the account server's reply data, one class per call that answers data.
package com.contrast.backend.entity.response

data class LoginResponseData(val token: String)

data class RegisterResponseData(val token: String)

data class ObtainUserInfoResponseData(val name: String, val introduction: String, val avatar: String?)

data class VipStatusResponseData(val isVip: Boolean)

data class AliPayOrderResponseData(val sign: String)
