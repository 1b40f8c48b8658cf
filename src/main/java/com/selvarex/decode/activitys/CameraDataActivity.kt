package com.selvarex.decode.activitys

/**
 * The same camera screen as CameraActivity, started under its own name by MainActivity for the ID
 * card front and the bank card.
 */
class CameraDataActivity : CameraActivity()
