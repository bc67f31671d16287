/*
 * Shows the personal-info screen. It reads the saved login account as JSON and, when a user is
 * found, shows a masked phone number and a logout action; otherwise it hides both. The question,
 * privacy and agreement rows each open WebActivity with a fixed page and title. Logout clears the
 * same preference key that initView reads, so the next initView call finds no user.
 */
package com.cytavel.chezhu.business

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.cytavel.chezhu.R
import com.cytavel.chezhu.common.SPHandle
import com.cytavel.chezhu.common.gone
import com.cytavel.chezhu.common.visible
import com.cytavel.chezhu.hybrid.WebFragment

import kotlin.ranges.IntRange

class PersonalInfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls rely on requireView, which only succeeds once the view from onCreateView
        // exists.
        initView()
        initListener()


    }

    private fun initView() {
        if (context != null) {
            val account = SPHandle(requireContext(), "CytaVelMaJia").getString("key_login_account")
            // An empty stored string, as logout writes, makes Gson return null, so the logged-out
            // branch runs.
            val user = Gson().fromJson(account, User::class.java)
            if (user != null) {
                requireView().findViewById<View>(R.id.tv_logout).visible()
                requireView().findViewById<View>(R.id.loginTip).visible()
                // Indices 3 to 6 inclusive are replaced, so 13812345678 becomes 138****5678.
                requireView().findViewById<TextView>(R.id.loginTip).text = user.mobile.replaceRange(IntRange(3, 6), "****").toString()
            } else {
                requireView().findViewById<View>(R.id.tv_logout).gone()
                requireView().findViewById<View>(R.id.loginTip).gone()
            }
        }
    }

    private fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.llCommonQuestions).setOnClickListener {
            startActivity(
                WebActivity.start(requireActivity(),
                    "https://m.app-portal.example/h5-activity/latest/activity20210601112742944639.html",
                    "常见问题"))
        }
        requireView().findViewById<LinearLayout>(R.id.llQuestionPrivacy).setOnClickListener {
            startActivity(
                WebActivity.start(requireContext(),
                    "https://m.app-portal.example/h5-activity/latest/activity20210616043317185072.html",
                    "隐私政策"))
        }
        requireView().findViewById<LinearLayout>(R.id.llQuestionAgreement).setOnClickListener {
            startActivity(
                WebActivity.start(requireContext(),
                    "https://m.app-portal.example/h5-activity/latest/activity20210616044608005516.html",
                    "服务协议"))
        }
        // 退出登陆
        requireView().findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // An empty string is enough because initView treats empty JSON as no user. The views
            // are hidden here by hand, since initView only runs from onViewCreated.
            SPHandle(requireActivity(), "CytaVelMaJia").putString("key_login_account", "")
            requireView().findViewById<View>(R.id.tv_logout).gone()
            requireView().findViewById<View>(R.id.loginTip).gone()
        }

    }

    /**
     * Replaces the activity's R.id.container content with a WebFragment that carries the URL under
     * the same key WebActivity uses. Nothing happens if the fragment has no activity.
     */
    private fun jumpWeb(url: String) {
        val fragmentManager = activity?.supportFragmentManager
        fragmentManager?.let {
            val args = Bundle().apply {
                // 在参数中设置跳转的 H5 地址
                putString("key_type_h5", url)
            }
            val webFragment = WebFragment()
            webFragment.arguments = args
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.container, webFragment)
            transaction.commit()
        }
    }
}
