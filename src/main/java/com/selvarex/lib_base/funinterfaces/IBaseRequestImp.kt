package com.selvarex.lib_base.funinterfaces

/**
 * Receives the answer of a request; called on the main thread.
 */
interface IBaseRequestImp<T> {
    fun onRequestSuccess(result: T)
}
