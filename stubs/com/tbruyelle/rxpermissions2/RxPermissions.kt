package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2; no registry serves it): asks Android for
 * the permissions not yet held through a headless fragment and reports the answers.
 */

/** One permission's answer; for a combined request, the names joined, granted only if all are. */
class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> =
        requestEachCombined(*permissions).map { it.granted }

    fun requestEach(vararg permissions: String): Observable<Permission> =
        answers(permissions).flatMapIterable { it }

    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        answers(permissions).map { list ->
            Permission(list.joinToString { it.name }, list.all { it.granted },
                list.any { it.shouldShowRequestPermissionRationale })
        }

    /**
     * Here the check, the headless fragment and the permission request all happen when the method
     * is called; RxPermissions defers them until the returned Observable is subscribed.
     */
    private fun answers(permissions: Array<out String>): Observable<List<Permission>> {
        if (permissions.isEmpty()) {
            return Observable.error(IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission"))
        }
        val held = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        // If any permission is missing, all of them are asked for again, held ones included;
        // RxPermissions asks only for those not yet granted.
        if (held) return Observable.just(permissions.map { Permission(it, true, false) })
        val manager = activity.supportFragmentManager
        val fragment = manager.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        return fragment.ask(permissions)
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {
    private val pending = mutableMapOf<Int, PublishSubject<List<Permission>>>()
    private var nextCode = 42

    fun ask(permissions: Array<out String>): Observable<List<Permission>> {
        val subject = PublishSubject.create<List<Permission>>()
        pending[nextCode] = subject
        @Suppress("DEPRECATION")
        requestPermissions(arrayOf(*permissions), nextCode++)
        return subject
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val subject = pending.remove(requestCode) ?: return
        subject.onNext(permissions.mapIndexed { i, name ->
            Permission(name, grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED,
                shouldShowRequestPermissionRationale(name))
        })
        subject.onComplete()
    }
}
