/*
 * Runs an identity-verification screen where the user enters a name or phone number plus an
 * ID-card number, then asks the presenter to look up matching accounts or to check the entries.
 * init() loads the presenter from the launching intent, reads the verification type and sets up
 * the views. One TextWatcher on the phone and ID fields recomputes the Next button and the clear
 * and select icons after every edit. onClick hands lookups and checks to the presenter, and the
 * UserIdentityVerificationPresenter.View overrides such as showAccountList and updateSearchMode
 * adjust the screen. An account that arrives in onActivityResult fills and locks the phone and ID
 * fields, and the activity is added to LoginStackManager in init() and removed in finish().
 */
package com.cytavel.userbundle.business.login.accountexception.identityverification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.login.accountexception.identityverification.presenter.UserIdentityVerificationPresenter
import com.cytavel.userbundle.business.login.accountexception.identityverification.presenter.UserIdentityVerificationPresenterImpl
import com.cytavel.userbundle.business.login.accountexception.retrieveaccount.RetrieveAccountActivity
import com.cytavel.userbundle.business.login.accountexception.retrieveaccount.model.AccountDesensitizationInfo
import com.cytavel.userbundle.business.login.stackmanager.LoginStackManager
import com.cytavel.userbundle.utils.UserUtils
import com.cytavel.userbundle.widget.SplitNumberEditText
import kotlinx.android.synthetic.main.user_view_identity_verification.*

/**
 * 身份验证页面 - 注意对于该相关需求命名中 id 都是指代身份证，user_id 为账号id，避免混淆
 */
class UserIdentityVerificationActivity: BaseBackActivity(),View.OnClickListener,UserIdentityVerificationPresenter.View{
    companion object {
        // 身份信息验证类型
        const val typeName = 1
        const val typePhone = 2
        const val typeKey = "key_identity_verification_type" // 验证类型 输入值见上方Int类型定义


        const val phoneKey = "key_identity_verification_user_phone" // 手机号
        const val loginTypeKey = "key_identity_verification_login_type" // 登录类型

        /**
         * Copies every extra in bundle onto the intent, so the bundle carries what
         * presenter.initFromIntent later receives with the intent.
         */
        @JvmStatic
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, UserIdentityVerificationActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

    }

    // Set once in init() from the presenter; until then it is 0, which matches neither typeName
    // nor typePhone.
    private var verificationType: Int = 0 // 验证类型


    // Lazy, so it is built on first use in init(); this activity is passed for both constructor
    // arguments.
    private val presenter by lazy {
        UserIdentityVerificationPresenterImpl(this, this)
    }

    // 用户账号选择回调
    private var selectedAccount : AccountDesensitizationInfo ?= null


    // Mirrors nextTv's enabled state; recomputed by the TextWatcher and onResume, and overwritten
    // by the presenter's NextOnListener callback.
    private var isNextEnable : Boolean = false

    // Set to true once an account is returned in onActivityResult under typePhone; from then on
    // the TextWatcher stops reading selectId from idCardEdt and stops toggling the select buttons.
    private var isSelectAccount = false


    // 配置中心 ab 取值
    private var hasOpenFaceVerifyAbTest: Boolean = false
    // 身份证号
    private var selectId = ""
    // 加密后用户id
    private var encryptUid = ""

    // 检索方式：true 为身份证号，false 为手机号
    private var isSearchByUserId = true

    override fun getContentView(): Int {
        return R.layout.user_view_identity_verification
    }

    // Order matters: the presenter reads the intent before getVerificationTypeValue is taken, and
    // verificationType is set before initViews attaches the TextWatcher that branches on it.
    override fun init() {
        super.init()
        UserUtils.onPageStart(this, "identity_verification")

        setPresenter(presenter)
        presenter.initFromIntent(intent)
        verificationType = presenter.getVerificationTypeValue()

        initViews()

        LoginStackManager.getInstance().addActivity(this)
    }

    /**
     * 展示检索到的账号列表，无数据时提示
     */
    override fun showAccountList(
        listData: List<AccountDesensitizationInfo>?,
        responseMessage : String ?
    ) {
        // A null or empty list shows a toast, preferring responseMessage and falling back to the
        // no-data string; otherwise RetrieveAccountActivity opens, and a list that is not an
        // ArrayList is replaced by an empty one.
        if (listData.isNullOrEmpty()){
            HMUIToast.toast(this,
                if(responseMessage.isNullOrEmpty()) getString(R.string.user_retrieve_account_no_data) else responseMessage)
        }else{
            RetrieveAccountActivity.start(this, listData as? ArrayList<AccountDesensitizationInfo> ?: arrayListOf())

        }
    }

    /**
     * 仅展示身份证
     */
    override fun showIdCardOnly() {
        phoneRl.visibility = View.GONE
        nameRl.visibility = View.GONE

    }

    /**
     * 仅展示姓名
     */
    override fun showNameOnly() {
        phoneRl.visibility = View.GONE
        nameRl.visibility = View.VISIBLE
    }


    override fun isTintStatusBar(): Boolean {
        return false
    }

    private fun initViews() {
        header_back_iv?.visibility = View.VISIBLE

        setPhoneTextSize(false)

        phoneEdtClearIv.setOnClickListener(this)
        idCardEdtClearIv.setOnClickListener(this)
        nameEdtClearIv.setOnClickListener(this)

        nextTv.setOnClickListener(this)
        header_back_iv?.setOnClickListener(this)

        selectTv.setOnClickListener(this)

        // 手机号验证 - 检索策略 ab
        this.hasOpenFaceVerifyAbTest = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getBoolean("user_retrieve_face_verify_enable", false) ?: false

        // The config flag user_retrieve_face_verify_enable, default false, picks the form: when
        // on, the search toggle is hidden but keeps its space and idCardEdt gets the
        // user_str_input_hl_phone hint; when off, the toggle shows and the real-name hint is used.
        if (this.hasOpenFaceVerifyAbTest) {
            this.searchCheckBoxLl.visibility = View.INVISIBLE
            this.idCardEdt.hint = getString(R.string.user_str_input_hl_phone)
        } else {
            this.searchCheckBoxLl.visibility = View.VISIBLE
            this.idCardEdt.hint = getString(R.string.user_str_input_is_real_name)
        }
        this.mobilePhoneSelectTv.setOnClickListener(this)
        this.problemTv.setOnClickListener(this)

        this.userIdSearchLl.setOnClickListener(this)
        this.userPhoneSearchLl.setOnClickListener(this)

        mobilePhoneEdt.addTextChangedListener(textWatcher)
        mobilePhoneEdt.onFocusChangeListener = focusListener
        // Both fields post a focus request with the same 200 ms delay; idCardEdt's is posted
        // second, so it normally ends up with focus and the keyboard.
        mobilePhoneEdt.postDelayed(Runnable { showSoftInput(this.mobilePhoneEdt) }, 200)

        idCardEdt.addTextChangedListener(textWatcher)
        idCardEdt.onFocusChangeListener = focusListener
        idCardEdt.postDelayed(Runnable { showSoftInput(this.idCardEdt) }, 200)

    }

    /**
     * 更新搜索用户账号模式
     */
    override fun updateSearchMode(isIdCardMode : Boolean) {
        // Swaps the check icons and shows exactly one of the phone row and the ID-number row;
        // isSearchByUserId is set in onClick, not here.
        if (isIdCardMode) {
            this.idSearchIv?.setImageResource(R.drawable.user_icon_protocol_check_new)
            phoneSearchIv?.setImageResource(R.drawable.user_icon_protocol_uncheck_new)
            this.phoneRl.visibility = View.GONE
            this.idCardNumberRl.visibility = View.VISIBLE

        } else {
            this.idSearchIv?.setImageResource(R.drawable.user_icon_protocol_uncheck_new)
            phoneSearchIv?.setImageResource(R.drawable.user_icon_protocol_check_new)

            this.phoneRl.visibility = View.VISIBLE
            this.idCardNumberRl.visibility = View.GONE

        }
    }

    // Makes the field focusable in touch mode first, because requestFocus does nothing on a view
    // that cannot take focus; the keyboard call is skipped if the service is missing or not an
    // InputMethodManager.
    private fun showSoftInput(text: EditText?) {
        text?.apply {
            isFocusableInTouchMode = true
            isFocusable = true
            requestFocus()
            (context?.applicationContext
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(this, 0)
        }
    }

    // The clear icon shows only while the field has focus and non-empty text; for the phone icon
    // it also sets the phone text to 20sp when there is text and 16sp when empty.
    private fun updateClearIcon(
        editText: EditText?,
        text : String ?,
        clearIconView: View) {
        clearIconView.visibility = if (EmptyUtils.isNotEmpty(text) && editText != null && editText.isFocused) View.VISIBLE else View.INVISIBLE
        if (clearIconView == phoneEdtClearIv) {
            setPhoneTextSize(EmptyUtils.isNotEmpty(text))
        }
    }

    private fun updatePhoneClearIcon(
        mobilePhoneEdt: SplitNumberEditText?,
        clearIconView: View) {
        // Reads the field's split text itself, so the focus listener, which has no text at hand,
        // can call it.
        clearIconView.visibility = if (mobilePhoneEdt != null && mobilePhoneEdt.isFocused && EmptyUtils.isNotEmpty(mobilePhoneEdt.getSplitText())) View.VISIBLE else View.INVISIBLE
    }

    // Any focus change on either field refreshes both clear icons, so the icon of the field losing
    // focus is hidden.
    private val focusListener = View.OnFocusChangeListener { _, _ ->
        updatePhoneClearIcon(mobilePhoneEdt, phoneEdtClearIv)
        updatePhoneClearIcon(idCardEdt, idCardEdtClearIv)
    }

    // GONE rather than INVISIBLE, so a hidden select button gives up its space.
    private fun updateSelectHint(clearIconView: String ?, clearIconTv: View) {
        clearIconTv.visibility = if (EmptyUtils.isNotEmpty(clearIconView)) View.VISIBLE else View.GONE
    }

    private fun hideSoftInput(targetView: EditText?) {
        targetView?.apply {
            (context?.applicationContext
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    fun placeholder() {}

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val phone = mobilePhoneEdt.getSplitText()
            // Once an account is selected, selectId keeps its value even when idCardEdt's text
            // changes.
            if (!isSelectAccount) {
                selectId = idCardEdt.getSplitText() ?: ""
            }
            val nameS = nameEdt.text.toString()
            // Example under typePhone: a phone of 11 characters and a non-blank selectId give
            // true; a 10-character phone gives false. Under typeName the phone is ignored.
            isNextEnable =
                if (verificationType == typePhone)
                    !phone.isNullOrBlank() && phone.length == 11 && selectId.isNotBlank()

                else
                    !nameS.isNullOrBlank() && selectId.isNotBlank()

            updateClearIcon(nameEdt, nameS, nameEdtClearIv)
            updateClearIcon(mobilePhoneEdt, phone, phoneEdtClearIv)
            updateClearIcon(idCardEdt, selectId, idCardEdtClearIv)
            // After an account is selected, the select buttons stay as onActivityResult left them.
            if (!isSelectAccount){
                updateSelectHint(selectId, selectTv)
                updateSelectHint(phone, mobilePhoneSelectTv)
            }

            nextTv.setEnabled(isNextEnable)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    // true gives 20sp and false 16sp; initViews starts at 16sp before any text is entered.
    private fun setPhoneTextSize(currentIsPlaceholder: Boolean) {
        mobilePhoneEdt.setTextSize(if (currentIsPlaceholder) 20f else 16f)
    }

    override fun onClick(v: View?) {
        // Returns early when doubleTapCheck rejects the click, which guards every branch below.
        if (!doubleTapCheck.isValidClick()) {
            return
        }

        when (v) {
            header_back_iv -> {
                finish()
            }

            nextTv -> {
                // Sends the name under typeName and the phone otherwise. encryptUid comes from the
                // selected account only while the phone field still equals that account's phone,
                // else it is cleared; with no selected account it keeps its previous value.
                val userInputData = if (verificationType == typeName)
                    nameEdt.text.toString().trim()
                else
                    mobilePhoneEdt?.getSplitText()?.trim()
                if (selectedAccount != null) {
                    encryptUid = if (mobilePhoneEdt?.getSplitText()?.trim() == selectedAccount?.mobilePhone) "${selectedAccount?.encryptUid}" else ""
                }

                // The presenter reports Next's state through NextOnListener, and that value
                // replaces the one computed locally.
                presenter.checkIdentityVerification(userInputData ?: "", encryptUid, selectId, object : UserIdentityVerificationPresenterImpl.NextOnListener{
                    override fun onNextStateChanged(isEnable: Boolean) {
                    isNextEnable = isEnable
                    nextTv?.isEnabled = isNextEnable
                }
            })
         }
            phoneEdtClearIv -> {
                this.mobilePhoneEdt.setText("")
            }
            idCardEdtClearIv -> {
                this.idCardEdt.setText("")
                // Hides the ID select button directly, because the TextWatcher run by setText
                // skips the select buttons once isSelectAccount is true.
                this.selectTv.visibility = View.GONE

            }

            nameEdtClearIv -> {
                nameEdt.setText("")
            }

            selectTv -> {
                // Re-reads the ID field at tap time and searches accounts by it; the phone branch
                // below searches by the phone text instead.
                selectId = idCardEdt.getSplitText() ?: ""
                presenter.getAccountList(selectId)
            }
            mobilePhoneSelectTv -> {
                val phone = mobilePhoneEdt.getSplitText() ?:""
                presenter.getAccountList(phone)

            }
            problemTv -> {
                // Opens a fixed help web page through WebStarter.
                WebStarter.with(this).url("https://m.company.example/h5-activity/latest/activity20220310045357698833.html").start()
            }

            userIdSearchLl -> {
                // Stores the mode for onResume and tells the presenter whether the ID number is
                // required; the icons and rows change only through updateSearchMode.
                isSearchByUserId = true
                this.presenter.setIdCardRequired(true)

            }
            userPhoneSearchLl -> {
                isSearchByUserId = false
                this.presenter.setIdCardRequired(false)

            }
        }
    }

    override fun onDestroy() {
        // Hides the keyboard before super.onDestroy, while idCardEdt still has its window token.
        hideSoftInput(idCardEdt)
        super.onDestroy()
        UserUtils.onPageEnd(this, "identity_verification")
    }


    override fun onResume() {
        super.onResume()
        // Recomputes Next on returning to the screen. Under typePhone with ID search, both the
        // phone and selectId must be non-blank; with phone search only the phone is needed. Only
        // blankness is checked here, not the phone's length.
        isNextEnable = if (verificationType == typePhone){
            val phone = mobilePhoneEdt.getSplitText() ?:""
            if (isSearchByUserId) !(phone.isBlank() || selectId.isBlank()) else phone.isNotBlank()
        }
        else {
            !(nameEdt.text.isNullOrBlank() || selectId.isBlank())
        }
        nextTv.isEnabled = isNextEnable
    }

    override fun finish() {
        super.finish()
        // Removes this screen from LoginStackManager by its simple class name after
        // super.finish(); the back icon also ends up here.
        LoginStackManager.getInstance().removeActivity(UserIdentityVerificationActivity::class.java.simpleName)
    }

    // One instance serves every click handled in onClick.
    private val doubleTapCheck = DoubleTapCheck()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results with request code 1111 are read, and the form changes only under
        // typePhone. isSelectAccount is set before the setText calls, so the TextWatcher they run
        // leaves selectId and the select buttons alone.
        if (RESULT_OK == resultCode && requestCode == 1111) {
            this.selectedAccount = data?.getParcelableExtra("key_selected_account_info")

            if (verificationType == typePhone) {
                isSelectAccount = true
                // A null or 0 certStatus leaves the ID field empty with a fixed hint; any other
                // value fills it with personalId. In both cases the fields are greyed out and
                // disabled, and the search toggle is hidden.
                if ((selectedAccount?.certStatus ?: 0) == 0){
                    this.idCardEdt.hint = "该账号未实名"
                }else {
                    this.idCardEdt.setText(selectedAccount?.personalId ?:"")
                }
                this.idCardEdt.setTextColor(ContextCompat.getColor(this,R.color.user_color_879099))
                this.idCardEdt.isEnabled = false
                mobilePhoneSelectTv.visibility = View.GONE

                mobilePhoneEdt.setText(selectedAccount?.mobilePhone ?:"")
                mobilePhoneEdt.setTextColor(ContextCompat.getColor(this,R.color.user_color_879099))
                mobilePhoneEdt.setEnabled(false)
                selectTv.visibility = View.GONE
                phoneRl.visibility = View.VISIBLE
                idCardNumberRl.visibility = View.VISIBLE
                searchCheckBoxLl.visibility = View.INVISIBLE
            }
        }
    }
}
