package com.miderio.ucshield

import android.content.Context
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * Toasts that can be made on any thread. In the app a composable's coroutine resumes on the main
 * thread; under the compose test rule's dispatcher it may resume on the network thread that ended
 * the call, where Toast's constructor finds no looper. The toast is only recorded (ShadowToast),
 * so its constructor needs none. Use with @Config(shadows = [AnyThreadToast::class]).
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) {}
}
