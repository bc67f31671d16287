/*
 * Hosts a web fragment that shows an H5 page. onCreate reads the intent extras to decide between
 * an offline fragment loaded by reflection and the regular one. It maps the loading URL's file
 * extension to a loading animation type and attaches the fragment with the extras, a start
 * timestamp and that type. Back presses go to the fragment first. A new intent can load another
 * URL and refresh the top bar. The status bar is set up on every resume and torn down on destroy,
 * and finishing posts an EventBus event.
 */
package com.cytavel.bundlelibrary.phWeb

import android.content.Intent
import android.os.Bundle
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.web.util.WebStatusBarUtils
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehicle.ui.loading.HMLoadingLayout
import org.greenrobot.eventbus.EventBus

/**
 * 承载H5页面的壳activity
 */
class PhAgencyActivity : BaseActivity() {
	// webFragment
	private var webFragment: PhWebFragment? = null

	/**
	 * This stays null when there is no loading URL or its extension is not recognised; in that
	 * case no type is passed to the fragment.
	 */
	private var loadingType: HMLoadingLayout.Type? = null

	//是否使用离线H5
	private var useOffline = false

	/**
	 * An empty string means no loading URL was supplied.
	 */
	private var loadingUrl = ""

	override fun finish() {
		super.finish()
		// The event is posted after super.finish on every call to finish.
		EventBus.getDefault().post(PhWebActivityFinishEvent())
	}

	override fun getContentView() = R.layout.activity_offline_agency

	override fun onBackPressed() {
		//如果返回键被webFragment成功处理就不再走父类流程
		if (webFragment?.handleBackPress() != true) super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		useOffline = intent.getBooleanExtra(EXTRA_USE_OFF_LINE, false)
		loadingUrl = intent.getStringExtra(EXTRA_NEED_LOADING_URL) ?: ""

		if (loadingUrl.isNotEmpty()) {
			// The text after the last dot is taken as the suffix. For example, "a.loading.json"
			// gives "json" and TYPE_LOTTIE, "a.gif?v=1" gives "gif?v=1" and null, and a URL with
			// no dot gives the whole string and null.
			val suffix = loadingUrl.split(".").last()
			loadingType = when (suffix) {
				"gif" -> HMLoadingLayout.Type.TYPE_GIF
				"json" -> HMLoadingLayout.Type.TYPE_LOTTIE
				"png" -> HMLoadingLayout.Type.TYPE_IMAGE
				"jpg" -> HMLoadingLayout.Type.TYPE_IMAGE
				"webp" -> HMLoadingLayout.Type.TYPE_IMAGE
				else -> null
			}
		}

		Logger.d("H5Offline", "userOffline=$useOffline")
		// If the offline class cannot be created, the regular web fragment is used instead.
		webFragment = if (useOffline) {
			createOfflineWebFragment() ?: PhWebFragment()
		} else {
			PhWebFragment()
		}
		// A local copy allows a smart cast, because webFragment is a mutable property.
		val fragment = webFragment
		if (fragment != null) {
			supportFragmentManager.beginTransaction()
				.apply {
					// The fragment's arguments are the intent's extras. If there are none,
					// arguments is null, and the safe calls below skip both the start time and the
					// loading type.
					fragment.arguments = intent.extras
					fragment.arguments?.putLong("load_start_time", System.currentTimeMillis())
					if (loadingUrl.isNotEmpty() && loadingType != null)
						fragment.arguments?.putSerializable(PhWebFragment.NEED_LOADING_TYPE_KEY,loadingType)
				}
				.add(R.id.flOfflineContainer, fragment, FRAGMENT_TAG)
				.commitNowAllowingStateLoss()
		}
	}

	private fun createOfflineWebFragment(): PhWebFragment? {
		Logger.d("H5Offline", "createOfflineWebFragment. useOffline:$useOffline")
		var offlineFragment: PhWebFragment?
		try {
			// Any failure returns null, which makes onCreate fall back to the regular fragment: a
			// missing class, no public no-arg constructor, or a type that is not a PhWebFragment.
			val clz = Class.forName("com.cytavel.h5offline.PhOfflineNewWebFragment")
			val constructor = clz.getConstructor()
			offlineFragment = constructor.newInstance() as PhWebFragment
		} catch (e: Exception) {
			offlineFragment = null
			e.printStackTrace()
		}
		return offlineFragment
	}

	fun getCurrentUrl(): String? {
		// This returns null until onCreate has created the fragment.
		return webFragment?.getCurrentUrl()
	}

	/**
	 * 离线H5Hook，默认空实现
	 */
	open fun onOfflineHook() {

	}

	override fun onDestroy() {
		super.onDestroy()
		WebStatusBarUtils.destroyStatusBar(this)
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)

		// Each extra of the new intent is logged as a key and value for debugging.
		intent?.extras?.keySet()?.forEach {
			Logger.d("H5Offline", "onNewIntent key=$it value=${intent.extras?.get(it)}.")
		}

		// A missing "url" extra leaves the current page loaded.
		val url = intent?.extras?.get("url")?.toString()
		url?.let { webFragment?.loadUrl(it) }

		// The top bar is refreshed from the new intent even when no URL was given.
		webFragment?.initTopBar(intent)
	}

	override fun onResume() {
		super.onResume()
		// onNewIntent does not call setIntent, so this reads the extras of the intent that created
		// the activity.
		WebStatusBarUtils.initStatusBarWithOptions(intent.extras, this@PhAgencyActivity)
	}

	/**
	 * activity结束时发送的通知
	 */
	class PhWebActivityFinishEvent

	companion object {
		const val EXTRA_NEED_LOADING_URL = "KEY_NEED_LOADING_URL"
		//是否使用离线H5的参数Key
		const val EXTRA_USE_OFF_LINE = "KEY_USE_OFF_LINE"
		const val ROUTE_PATH = "/offline/agency"
		// Fragment对应的tag
		private const val FRAGMENT_TAG = "HitchOfflineAgencyActivity"
	}
}
