// Stand-in for the account server's reply envelope: whether it worked, a message to show, and the data.
package com.contrast.backend.entity

class MobileResponse<T>(val success: Boolean, val message: String, val data: T?)
