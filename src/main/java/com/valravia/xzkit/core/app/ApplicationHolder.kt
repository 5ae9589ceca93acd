/*
 * Provides the running Application to code that has no Context. The first call reads it from the
 * framework's ActivityThread through reflection and caches it in a private field. Later calls
 * return the cached value. If the lookup fails, each reflection error is logged, the field stays
 * null, and getApplication throws.
 */
package com.valravia.xzkit.core.app

import android.app.Application
import com.lantelor.logging.Logger
import java.lang.reflect.InvocationTargetException

object ApplicationHolder {
    /**
     * Stays null until a lookup succeeds, so every call retries the lookup until then.
     */
    private var application: Application? = null

    fun getApplication(): Application {
        if (application == null) {
            application = findApplication()
        }

        // checkNotNull throws IllegalStateException with this message when the lookup found
        // nothing.
        return checkNotNull(application) {
            "You must set android:name with value 'XZApplication' in AndroidManifest.xml"
        }
    }

    // Reads the running Application from ActivityThread via reflection.
    private fun findApplication(): Application? {
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            // Passing null as the receiver works because currentActivityThread is static.
            val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
            val result = activityThreadClass.getMethod("getApplication").invoke(activityThread)

            // The safe cast returns null rather than throwing when the result is not an
            // Application.
            return result as? Application
        } catch (throwable: NoSuchMethodException) {
            Logger.errorThrowable("XZApplication", throwable)
        } catch (throwable: IllegalAccessException) {
            Logger.errorThrowable("XZApplication", throwable)
        } catch (throwable: InvocationTargetException) {
            Logger.errorThrowable("XZApplication", throwable)
        } catch (throwable: ClassNotFoundException) {
            Logger.errorThrowable("XZApplication", throwable)
        }

        return null
    }
}
