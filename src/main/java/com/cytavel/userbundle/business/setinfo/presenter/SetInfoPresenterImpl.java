/*
 * Drives the personal-information screen: it shows the user's profile data, head image, real-name
 * state, driver audit row and student entry, and lets the user replace the head image. initData
 * takes MineInfo from the launching Intent or fetches it, then initUserInfo fills the view and
 * registers two local broadcast receivers; driver audit and student config load alongside. A new
 * head image follows a fixed chain of permission check, camera or gallery intent,
 * onPickImageResult, cropImage, the crop result in onActivityResult, compressHeadImage,
 * uploadHeadImage and updateHeadPhoto, passing paths and URLs through the shared fields. Callbacks
 * check isViewDestroyed because onDestroy unregisters the receivers and nulls the view and
 * MineInfo.
 */
package com.cytavel.userbundle.business.setinfo.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.talrelia.cropimage.Crop;
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter;
import com.cytavel.bundlelibrary.imgupload.model.FileUploadService;
import com.cytavel.bundlelibrary.imgupload.model.api.FileUploadRequest;
import com.cytavel.bundlelibrary.imgupload.model.entity.FileUploadResult;
import com.cytavel.bundlelibrary.permission.PermissionRationaleHelper;
import com.cytavel.bundlelibrary.util.GetImagePathUtil;
import com.cytavel.bundlelibrary.util.WebStarter;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.ClickButtonEvent;
import com.cytavel.hiubt.event.ExposeEvent;
import com.cytavel.imageloader.ImageStrategy;
import com.cytavel.imageloader.RxUtils;
import com.cytavel.imageloader.constant.Config;
import com.cytavel.majia.R;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.networking.http.core.callback.ApiObserver;
import com.cytavel.publicbundle.utils.EmptyUtils;
import com.cytavel.publicbundle.utils.FileUtils;
import com.cytavel.router.HelloRouter;
import com.cytavel.routerprotocol.service.hitch.HitchServiceManager;
import com.cytavel.routerprotocol.service.hitch.services.model.DriverAudit;
import com.cytavel.ui.app.dialog.HMUIAlertDialog;
import com.cytavel.ui.app.dialog.HMUIDialogHelperV2;
import com.cytavel.user.service.services.account.IUserAccountService;
import com.cytavel.user.service.services.account.userinfo.listener.OnGetSecurityPswStatusListener;
import com.cytavel.user.service.services.alipayauth.model.AutonymInfo;
import com.cytavel.userbundle.business.autonym.result.AutonymResultActivity;
import com.cytavel.userbundle.business.autonym.result.model.api.AutonymResultAction;
import com.cytavel.userbundle.business.autonym.result.model.entity.AutonymResult;
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPopListener;
import com.cytavel.userbundle.business.certificatephone.view.UserCameraPopup;
import com.cytavel.userbundle.business.changenickname.ChangeNickNameActivity;
import com.cytavel.userbundle.business.menu.MenuService;
import com.cytavel.userbundle.business.menu.model.api.MineInfoAction;
import com.cytavel.userbundle.business.menu.model.entity.MineInfo;
import com.cytavel.userbundle.business.setinfo.SetInfoActivity;
import com.cytavel.userbundle.business.setinfo.listener.UserCameraAndPhotoPermissionListener;
import com.cytavel.userbundle.business.setinfo.model.SetInfoService;
import com.cytavel.userbundle.business.setinfo.model.api.SetHeadPhotoAction;
import com.cytavel.userbundle.business.setinfo.model.api.SetInfoConfigRequest;
import com.cytavel.userbundle.business.setinfo.model.entity.StudentCofigModel;
import com.cytavel.userbundle.net.UserNetClient;
import com.cytavel.userbundle.receiver.ChangeMobileReceiver;
import com.cytavel.userbundle.receiver.StudentCertReceiver;
import com.cytavel.userbundle.remote.service.alipayauth.AliPayAuthServiceImpl;
import com.cytavel.userbundle.utils.UserUtils;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.compress.OnCompressListener;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The presenter is also the permission listener (takePhoto, pickPhoto and the two cancellations)
 * and the callback target of both broadcast receivers, so those flows call straight back into it.
 */
public class SetInfoPresenterImpl extends AbstractMustLoginPresenter implements UserCameraAndPhotoPermissionListener,
        SetInfoPresenter, ChangeMobileReceiver.OnChangeMobileCallback, StudentCertReceiver.OnStudentCertCallback {

    /**
     * Lets onResume skip a reload on the first resume, because initData has just loaded the data;
     * every later resume fetches MineInfo again.
     */
    private boolean firstResume = true;

    /**
     * Sex codes compared with MineInfo.getSex; any other value, including the initial -1, selects
     * the neutral default head image.
     */
    private static final int sexMale = 0;

    private static final int sexFemale = 1;

    /**
     * Request code given to ChangeNickNameActivity; onActivityResult matches it to read the
     * "nickname" extra.
     */
    private static final int nickNameRequestCode = 102;

    /**
     * Copied from mineInfo in initUserInfo and used by updateHeadPhoto to pick the placeholder;
     * while it is still -1 the neutral image is used.
     */
    private int sex = -1;

    /**
     * Used by both the gallery and the camera intent; onPickImageResult tells them apart by
     * whether the result Intent carries a data Uri.
     */
    private static final int pickImageRequestCode = 9329;

    /**
     * A random UUID and ".png" follow each prefix, so every crop or capture writes to a new file
     * in the cache directory.
     */
    private static final String headImgPrefix = "headImg";

    private static final String cameraImgPrefix = "cameraImg";

    public SetInfoPresenterImpl(Context context, SetInfoPresenter.View view) {
        super(context, view);
        // Kept in a typed field so the View methods can be called; onDestroy sets it to null.
        this.view = view;
    }

    //剪裁图片相关
    private Uri imageUri;

    //裁剪图片文件
    private String cropImagePath;

    //相机图片文件
    private String cameraImagePath;

    // 头像链接
    private String headImageUrl;

    //用户信息
    private MineInfo mineInfo;

    /**
     * Both receivers are created and registered in initUserInfo only while null, so a MineInfo
     * reload does not register them twice; onDestroy unregisters and clears them.
     */
    private ChangeMobileReceiver changeMobileReceiver;

    private StudentCertReceiver studentCertReceiver;

    private SetInfoPresenter.View view;

    /**
     * Built lazily on first use and reused; shown while a runtime permission request is pending
     * and dismissed by each outcome of that request.
     */
    private HMUIAlertDialog cameraPermissionDialog;

    private HMUIAlertDialog storagePermissionDialog;

    /**
     * The two permissions the head-image flow checks: the camera for taking a photo and
     * external-storage read for picking one.
     */
    private final String cameraPermission = Manifest.permission.CAMERA;

    private final String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Shows a full-width, top-aligned dialog explaining the camera request. It returns without
     * showing when either string resource is empty or the dialog has no window.
     */
    private void showCameraPermissionDialog() {
        String title = context.getResources().getString(R.string.user_permission_camera_title);
        String content = context.getResources().getString(R.string.user_permission_camera_content);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }
        if (cameraPermissionDialog == null) {
            cameraPermissionDialog = new HMUIDialogHelperV2.BuilderX01(context)
                    .setMessage(title)
                    .setTitle(content)
                    .setCancelable(false)
                    .create();
        }
        Window window = cameraPermissionDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.TOP);
        if (cameraPermissionDialog != null) {
            cameraPermissionDialog.show();
        }
    }

    /**
     * Storage counterpart of showCameraPermissionDialog, with the same early returns on empty
     * strings or a missing window.
     */
    private void showStoragePermissionDialog() {
        String title = context.getResources().getString(R.string.user_permission_read_storage_title);
        String content = context.getResources().getString(R.string.user_permission_read_storage_content);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }
        if (storagePermissionDialog == null) {
            storagePermissionDialog = new HMUIDialogHelperV2.BuilderX01(context)
                    .setMessage(title)
                    .setTitle(content)
                    .setCancelable(false)
                    .create();
        }
        Window window = storagePermissionDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.TOP);
        if (storagePermissionDialog != null) {
            storagePermissionDialog.show();
        }
    }

    private void dismissCameraPermissionDialog() {
        dismissDialogSafely(cameraPermissionDialog);
    }

    /**
     * Reached from the rationale flow. It rechecks the permission rather than relying on the
     * callback: when granted it opens the camera, otherwise it calls onCameraCancelled, which does
     * nothing here.
     */
    private void onCameraPermissionAllowed() {
        dismissDialogSafely(cameraPermissionDialog);
        if (AndPermission.hasPermissions(context, cameraPermission)) {
            if (context != null) {
                takePhoto();
            }
        } else if (context != null) {
            onCameraCancelled();
        }
    }

    private void dismissStoragePermissionDialog() {
        dismissDialogSafely(storagePermissionDialog);
    }

    /**
     * Storage counterpart of onCameraPermissionAllowed: granted opens the gallery, otherwise
     * onGalleryCancelled runs.
     */
    private void onStoragePermissionAllowed() {
        dismissDialogSafely(storagePermissionDialog);
        if (AndPermission.hasPermissions(context, storagePermission)) {
            if (context != null) {
                pickPhoto();
            }
        } else if (context != null) {
            onGalleryCancelled();
        }
    }

    /**
     * Example: sex 0 gives the man drawable, 1 the woman drawable, and -1 or 2 the neutral one.
     */
    private int getDefaultHeadRes(int sex) {
        int resId = sex == sexMale ? R.drawable.user_headimg_man :
                (sex == sexFemale ? R.drawable.user_headimg_woman :
                        R.drawable.user_headimg_nuetral);
        return resId;
    }

    private Uri getImageUri(Context context, File file) {
        Uri fileUri = null;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                fileUri = getFileUri(context, file);
            } else {
                fileUri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }

    private Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared for the app, otherwise getUriForFile throws and getImageUri returns null.
        return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".provider", file);
    }

    /**
     * Null dialogs and dialogs that are not showing are ignored; an exception from dismiss is
     * printed and not rethrown.
     */
    private void dismissDialogSafely(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered as the onGranted action in openCameraWithPermission: it hides the explanation
     * dialog and starts the camera.
     */
    private void onCameraPermissionDenied(List<String> deniedPermissions) {
        dismissDialogSafely(cameraPermissionDialog);
        if (context != null) {
            takePhoto();
        }
    }

    /**
     * Registered as the onDenied action. If AndPermission reports the camera permission as always
     * denied, the rationale helper is shown with onCameraPermissionAllowed and the dismiss action
     * as its two outcomes; otherwise the dialog is hidden and the cancellation callback runs.
     */
    private void requestCameraPermission(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(context, cameraPermission)) {
            PermissionRationaleHelper.showRationale(context, permissions, () -> onCameraPermissionAllowed(), () -> dismissCameraPermissionDialog(), true);
        } else {
            dismissDialogSafely(cameraPermissionDialog);
            if (context != null) {
                onCameraCancelled();
            }
        }
    }

    /**
     * Registered as the onGranted action in openGalleryWithPermission: it hides the explanation
     * dialog and opens the gallery.
     */
    private void onStoragePermissionDenied(List<String> deniedPermissions) {
        dismissDialogSafely(storagePermissionDialog);
        if (context != null) {
            pickPhoto();
        }
    }

    /**
     * Same branching as requestCameraPermission, applied to the storage permission and the gallery
     * callbacks.
     */
    private void requestStoragePermission(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(context, storagePermission)) {
            PermissionRationaleHelper.showRationale(context, permissions, () -> onStoragePermissionAllowed(), () -> dismissStoragePermissionDialog(), true);
        } else {
            dismissDialogSafely(storagePermissionDialog);
            if (context != null) {
                onGalleryCancelled();
            }
        }
    }

    /**
     * Turns the chosen picture into a file Uri, picks a new cache file for the cropped output and
     * starts the crop screen from SetInfoActivity; the crop result returns to onActivityResult as
     * request code 6709. cropImagePath has to stay unchanged until compressHeadImage and the
     * upload have read it. Any failure, such as a context that is not a SetInfoActivity, is only
     * tracked as an expose event.
     */
    private void cropImage(String cameraImagePath) {

        try {
            File f = new File(cameraImagePath);
            imageUri = Uri.fromFile(f);
            cropImagePath = FileUtils.getCachePath(context) + headImgPrefix + UUID.randomUUID().toString() + ".png";
            Crop.getInstance().with(imageUri).output(Uri.fromFile(new File(cropImagePath))).start((SetInfoActivity) context);
        } catch (Exception e) {
            ExposeEvent event = new ExposeEvent("usr", "usr_info", "usr_crop_image", "usr_crop_image", 1);
            HiUBT.getInstance().track(event);
        }
    }

    /**
     * A non-empty URL loads a circle-cropped drawable with the sex-based placeholder, delivers it
     * on the main thread and is disposed with the lifecycle; on a load error the default resource
     * is shown. An empty or null URL shows the default resource at once.
     */
    private void loadHeadImage(String imgUrl, int sex) {
        if (!TextUtils.isEmpty(imgUrl)) {
            RxUtils.loadDrawable(ImageStrategy.withPlaceholder(getDefaultHeadRes(sex))
                    .scaleType(Config.SCALE.CIRCLE_CORP)
                    .url(imgUrl), context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(autoDispose())
                    .subscribe(new Consumer<Drawable>() {
                        @Override
                        public void accept(Drawable drawable) throws Exception {
                            view.setHeadImage(drawable);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            view.setHeadImageRes(getDefaultHeadRes(sex));
                        }
                    });
        } else {
            // Same mapping as getDefaultHeadRes.
            view.setHeadImageRes(sex == sexMale ? R.drawable.user_headimg_man :
                    (sex == sexFemale ? R.drawable.user_headimg_woman :
                            R.drawable.user_headimg_nuetral));
        }
    }

    /**
     * picPath is the cropped file; compressPath carries the Base64 text of the compressed image,
     * or null when compression failed. On success the returned URL becomes headImageUrl and
     * updateHeadPhoto saves it to the profile, so the two requests run in that order.
     */
    private void uploadHeadImage(String picPath, String compressPath) {
        FileUploadRequest result = new FileUploadRequest(picPath, 2, compressPath);
        //上传图片
        UserNetClient.INSTANCE.createService(FileUploadService.class).uploadFile(result).observeOn(AndroidSchedulers.mainThread())
                .as(autoDispose()).subscribe(new ApiObserver(this) {
                    @Override
                    public void onApiSuccess(Object data) {
                        FileUploadResult fileUploadResult = (FileUploadResult) data;
                        if (isViewDestroyed()) {
                            return;
                        }
                        headImageUrl = fileUploadResult.getUrl();
                        updateHeadPhoto();
                    }
                });
    }

    /**
     * Set only when the audit lookup returns code 0; onDriverRegisterClicked does nothing while it
     * is null.
     */
    private DriverAudit driverAudit = null;

    /**
     * Set from any non-null config response, even when the entry is then hidden;
     * onStudentRegisterClicked needs it for the URL.
     */
    private StudentCofigModel studentConfigModel = null;

    /**
     * A null result leaves the row as it was, and a non-zero code hides it. Otherwise the row is
     * shown and auditStatus is mapped: 0 shows in-progress and 1 shows certified, both with
     * color_bg1; 4 shows the fixed "请补充材料" text and any other value shows uncertified, both with
     * user_color_R.
     */
    private void loadDriverAudit() {
        HitchServiceManager.getInstance().getAuditService().getDriverAudit(new Function1<DriverAudit, Unit>() {
            @Override
            public Unit invoke(DriverAudit driverAudit) {
                // The callback can arrive after the screen has closed, so it stops before touching
                // the view.
                final Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return Unit.INSTANCE;
                }
                if (driverAudit == null) {
                    return Unit.INSTANCE;
                }
                if (driverAudit.getCode() != 0) {
                    view.setDriverAuditVisible(false);
                    return Unit.INSTANCE;
                }
                view.setDriverAuditVisible(true);
                int status = driverAudit.getAuditStatus();
                SetInfoPresenterImpl.this.driverAudit = driverAudit;
                if (status == 0) {
                    String text = getString(R.string.hitch_certify_inprogress);
                    view.setDriverAuditStatus(text, R.color.color_bg1);
                } else if (status == 1) {
                    String text = getString(R.string.hitch_certified);
                    view.setDriverAuditStatus(text, R.color.color_bg1);
                } else if (status == 4) {
                    String text = "请补充材料";
                    view.setDriverAuditStatus(text, R.color.user_color_R);
                } else {
                    String text = getString(R.string.hitch_uncertified);
                    view.setDriverAuditStatus(text, R.color.user_color_R);
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Sends the current ad code, city code and coordinates; the coordinates are turned into
     * strings by concatenating them with an empty string.
     */
    private void loadStudentConfig() {
        SetInfoConfigRequest request = new SetInfoConfigRequest();
        request.setAdCode(LocationManager.getInstance().getAdCode());
        request.setCityCode(LocationManager.getInstance().getCityCode());
        request.setLat("" + LocationManager.getInstance().getCurrentLatLng().latitude);
        request.setLng("" + LocationManager.getInstance().getCurrentLatLng().longitude);

        UserNetClient.INSTANCE.createService(SetInfoService.class)
                .checkSetInfoConfig(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new ApiObserver<StudentCofigModel>() {
                    @Override
                    public void onApiSuccess(StudentCofigModel data) {
                        super.onApiSuccess(data);
                        if (isViewDestroyed()) {
                            return;
                        }
                        if (data == null) {
                            return;
                        }

                        studentConfigModel = data;

                        // The entry is shown only when title, font color and show value are all
                        // non-empty.
                        if (TextUtils.isEmpty(data.getTitle())
                                || TextUtils.isEmpty(data.getFontColor())
                                || TextUtils.isEmpty(data.getShowValue())) {
                            view.setStudentCertVisible(false);
                            return;
                        }
                        view.setStudentCertVisible(true);
                        // A non-empty "studentActivityText" value in the config-center "Platform"
                        // module replaces the server-provided title, color and value.
                        final String key = "studentActivityText";
                        String showText = ConfigCenterManager.requireInstance().getModuleAccessor("Platform")
                                .getString(key, "");
                        if (!TextUtils.isEmpty(showText)) {
                            view.setStudentCertText(showText);
                        } else {
                            view.setStudentCertInfo(data.getTitle(), data.getFontColor(), data.getShowValue());
                        }
                    }

                    // A failed request hides the student entry.
                    @Override
                    public void onApiFailed(int errCode, String msg) {
                        if (isViewDestroyed()) {
                            return;
                        }
                        view.setStudentCertVisible(false);
                    }
                });

    }

    //是否展示过密码设置的弹窗引导
    private boolean securityPswGuideShown;

    /**
     * Runs on every resume. The flag stops the guide once it has been shown for this presenter; a
     * failed status check is ignored, so the next resume asks again. Nothing happens if the router
     * returns no account service.
     */
    private void checkSecurityPasswordGuide() {
        if (!securityPswGuideShown) {
            final IUserAccountService userAccountService = HelloRouter.getService(IUserAccountService.class);
            if (userAccountService != null) {
                userAccountService.checkSecurityPswStatus(new OnGetSecurityPswStatusListener() {
                    @Override
                    public void onSecurityPswStatus(boolean existSecurityPsw) {
                        if (isViewDestroyed()) {
                            return;
                        }
                        if (!existSecurityPsw) {
                            securityPswGuideShown = true;
                            userAccountService.getSetSecurityPSWGuideDialog(context).show();
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String msg) {

                    }
                });
            }
        }
    }


    /**
     * Needs mineInfo to be non-null because it is read directly. It runs after every successful
     * load, which is why each receiver registration is guarded. sex is assigned after
     * loadHeadImage, which receives the value as an argument.
     */
    private void initUserInfo() {
        //更新注册时间
        view.setCreateDate(mineInfo.getCreateDate());
        loadHeadImage(mineInfo.getHeadPortrait(), mineInfo.getSex());
        sex = mineInfo.getSex();
        //更新个人信息
        updateAutonymView();

        if (changeMobileReceiver == null) {
            changeMobileReceiver = new ChangeMobileReceiver();
            changeMobileReceiver.setCallback(this);
            LocalBroadcastManager
                    .getInstance(context)
                    .registerReceiver(changeMobileReceiver,
                            new IntentFilter("com.talrelia.mobile.change"));
        }

        if (studentCertReceiver == null) {
            studentCertReceiver = new StudentCertReceiver();
            studentCertReceiver.setCallback(this);
            LocalBroadcastManager
                    .getInstance(context)
                    .registerReceiver(studentCertReceiver,
                            new IntentFilter("com.talrelia.student.cert"));
        }
    }

    /**
     * isRealNameVerified：是否实名认证
     */
    private boolean isRealNameVerified() {
        // Worked cases: accountStatus 1 gives false. A status in {-4, -3, -2, -1, 2, 3} gives true
        // only when certStatus is 1, so accountStatus 2 with certStatus 0 is false. Any other
        // status, such as 0 or 5, gives true whatever certStatus is.
        boolean isAutonymed = false;

        int accountStatus = mineInfo.getAccountStatus();
        if (accountStatus != 1) {
            if (accountStatus == -2 || accountStatus == -1 || accountStatus == -3 || accountStatus == -4
                    || accountStatus == 2 || accountStatus == 3) {
                int certStatus = mineInfo.getCertStatus();
                if (certStatus != 1) {
                    return isAutonymed;
                }
            }
            isAutonymed = true;
        }
        return isAutonymed;
    }

    /**
     * updateAutonymView：更新个人信息列表实名认证信息
     */
    private void updateAutonymView() {
        // A missing mineInfo leaves the view untouched.
        if (mineInfo == null) {
            return;
        }

        boolean isCertifyd = isRealNameVerified();
        int accountStatus = mineInfo.getAccountStatus();
        String realName = mineInfo.getRealName();
        String nickName = mineInfo.getNickName();

        view.setNickName(nickName);

        // When the user is unverified or realName is empty, the not-verified text is shown with
        // user_color_R and the row stays clickable. Otherwise the verified text is shown with
        // text_color_cccccc, and the row stays clickable only for accountStatus 2 or 3 with
        // certStatus 1, the cases onAutonymClicked routes to the result screen.
        if (!isCertifyd || TextUtils.isEmpty(realName)) {
            view.setAutonymText(context.getString(R.string.person_noautonym));
            view.setAutonymEnabled(true);
            view.setAutonymTextColor(context.getResources().getColor(R.color.user_color_R));
        } else {
            view.setAutonymText(context.getString(R.string.person_autonym));
            view.setAutonymTextColor(context.getResources().getColor(R.color.text_color_cccccc));
            view.setAutonymEnabled((accountStatus == 2 || accountStatus == 3) && mineInfo.getCertStatus() == 1);
        }
    }

    /**
     * loadMineInfo：获取个人信息
     */
    private void loadMineInfo() {
        // Shows loading, then on success stores the new MineInfo and reruns initUserInfo;
        // hideLoading is called here only on the success path.
        view.showLoading();
        UserNetClient.INSTANCE.createService(MenuService.class).getMineInfo(new MineInfoAction()).observeOn(AndroidSchedulers.mainThread()).as(autoDispose()).subscribe(new ApiObserver(this) {
            @Override
            public void onApiSuccess(Object data) {
                MineInfo mineInfo = (MineInfo) data;
                super.onApiSuccess(mineInfo);
                if (isViewDestroyed()) {
                    return;
                }
                view.hideLoading();
                SetInfoPresenterImpl.this.mineInfo = mineInfo;
                initUserInfo();
            }
        });
    }

    /**
     * A finishing activity counts as gone too, so callbacks that arrive while the screen closes
     * leave the view alone. Requires context to be an Activity.
     */
    private boolean isViewDestroyed() {
        Activity activity = (Activity) context;
        return activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * openGalleryWithPermission：打开相册获取照片
     */
    private void openGalleryWithPermission() {
        // Without the read-storage permission, it shows the explanation dialog and starts the
        // runtime request; the granted path goes to onStoragePermissionDenied, which opens the
        // gallery, and the denied path goes to requestStoragePermission.
        if (!AndPermission.hasPermissions(context, storagePermission)) {
            showStoragePermissionDialog();
            AndPermission.with(context).runtime().permission(storagePermission).onGranted(deniedPermissions -> onStoragePermissionDenied(deniedPermissions)).onDenied(permissions -> requestStoragePermission(permissions)).start();
        } else if (context != null) {
            pickPhoto();
        }
    }

    /**
     * openCameraWithPermission：打开相机拍照
     */
    private void openCameraWithPermission() {
        // Camera counterpart: the granted path goes to onCameraPermissionDenied, which starts the
        // camera, and the denied path goes to requestCameraPermission.
        if (!AndPermission.hasPermissions(context, cameraPermission)) {
            showCameraPermissionDialog();
            AndPermission.with(context).runtime().permission(cameraPermission).onGranted(deniedPermissions -> onCameraPermissionDenied(deniedPermissions)).onDenied(permissions -> requestCameraPermission(permissions)).start();
        } else if (context != null) {
            takePhoto();
        }
    }

    /**
     * startGalleryIntent：启动相册
     */
    private void startGalleryIntent() {
        // Picks from external images; the result returns with a data Uri and is handled in
        // onPickImageResult. An exception such as no matching picker is printed.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            view.startActivityForResult(intent, pickImageRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startCameraIntent：启动相机
     */
    private void startCameraIntent() {
        try {
            // Stores both the Uri (imageUri) and the path (cameraImagePath) of a new cache file,
            // because the camera result usually carries no data and onPickImageResult resolves the
            // capture from these fields.
            String fileName = FileUtils.getCachePath(context) + cameraImgPrefix + UUID.randomUUID().toString() + ".png";
            File imgFile = new File(fileName);
            imageUri = getImageUri(context, imgFile);
            cameraImagePath = fileName;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT makes the camera write to the given Uri; the grant flags let the camera
            // app read and write the content Uri used from API 24.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            view.startActivityForResult(intent, pickImageRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * compressHeadImage：压缩头像
     */
    private void compressHeadImage() {
        // Compresses cropImagePath into the cache directory and uploads the crop file together
        // with the Base64 text of the first compressed result. An empty result list, a Base64
        // failure or a compression error each upload with a null compressed payload. An exception
        // while setting up compression is only tracked as an expose event.
        try {
            List<LocalMedia> images = new ArrayList<>();
            images.add(new LocalMedia(
                    cropImagePath,
                    0,
                    PictureMimeType.ofImage(),
                    null));
            Luban.with(context)
                    .loadLocalMedia(images)
                    .setTargetDir(FileUtils.getCachePath(context))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        @Override
                        public void onSuccess(List<LocalMedia> list) {
                            if (isViewDestroyed()) {
                                return;
                            }
                            if (EmptyUtils.isNotEmpty(list)) {
                                try {
                                    String imageBase64 = UserUtils.imageToBase64(list.get(0).getCompressPath());
                                    uploadHeadImage(cropImagePath, imageBase64);
                                } catch (Exception e) {
                                    uploadHeadImage(cropImagePath, null);
                                }
                            } else {
                                uploadHeadImage(cropImagePath, null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 压缩失败时上传原图
                            uploadHeadImage(cropImagePath, null);
                        }
                    }).launch();
        } catch (Exception e) {
            ExposeEvent event = new ExposeEvent("usr", "usr_info", "usr_head_image", "usr_head_image", 1);
            HiUBT.getInstance().track(event);
        }
    }

    /**
     * Set once updateHeadPhoto succeeds; finishWithResult then reports isUpdate true together with
     * the new URL.
     */
    private boolean headImageUpdated;

    /**
     * updateHeadPhoto：修改头像
     */
    private void updateHeadPhoto() {
        // Saves headImageUrl as the profile photo. On success it hides the loading shown when the
        // crop returned, shows a message, marks the change for finishWithResult and reloads the
        // image from the new URL.
        SetHeadPhotoAction action = new SetHeadPhotoAction(headImageUrl);
        UserNetClient.INSTANCE.createService(SetInfoService.class).setPhoto(action).observeOn(AndroidSchedulers.mainThread()).as(autoDispose()).subscribe(new ApiObserver<Object>(this) {
            @Override
            public void onApiSuccess(Object data) {
                super.onApiSuccess(data);
                if (isViewDestroyed()) {
                    return;
                }
                view.hideLoading();
                view.showMessage(context.getString(R.string.update_person_head_image_success));
                //修改头像成功
                headImageUpdated = true;
                loadHeadImage(headImageUrl, sex);
            }
        });
    }

    @Override
    public void takePhoto() {
        startCameraIntent();
    }

    @Override
    public void onCameraCancelled() {

    }

    @Override
    public void pickPhoto() {
        startGalleryIntent();
    }

    @Override
    public void onGalleryCancelled() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped for every request code, so cancelling the camera, gallery,
        // crop or nickname screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Nickname results update only the view text, and only when the returned name is
        // non-empty. The crop result shows a loading dialog that stays until updateHeadPhoto
        // succeeds.
        if (requestCode == nickNameRequestCode) {
            if (data != null) {
                String nickName = data.getStringExtra("nickname");
                if (!TextUtils.isEmpty(nickName)) {
                    view.setNickName(nickName);
                }
            }
        } else if (requestCode == 6709) {
            // 裁剪图片返回
            view.showLoading(context.getString(R.string.update_person_head_image));
            compressHeadImage();
        } else if (requestCode == pickImageRequestCode) {
            onPickImageResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void callback(String newMobile) {
        // Updates only the cached MineInfo and does not refresh the view. mineInfo is set here
        // because the receiver is registered in initUserInfo after the field is assigned, and it
        // is unregistered before onDestroy clears the field.
        mineInfo.setMobilePhone(newMobile);
    }

    @Override
    public void onStudentCertResult(int accountStatus, String reason) {
        // An empty reason keeps any earlier failure reason.
        mineInfo.setStudentCertStatus(accountStatus);
        if (!TextUtils.isEmpty(reason)) {
            mineInfo.setStuCertFailedReason(reason);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the references are cleared. After this, view and
        // mineInfo are null, so later callbacks depend on their isViewDestroyed checks.
        super.onDestroy();
        if (changeMobileReceiver != null) {
            LocalBroadcastManager
                    .getInstance(context)
                    .unregisterReceiver(changeMobileReceiver);
            changeMobileReceiver = null;
        }
        if (studentCertReceiver != null) {
            LocalBroadcastManager
                    .getInstance(context)
                    .unregisterReceiver(studentCertReceiver);
            studentCertReceiver = null;
        }
        mineInfo = null;
        view = null;
        cameraPermissionDialog = null;
        storagePermissionDialog = null;
    }

    @Override
    public void onFailed(int code, String msg) {
        // Guards against a view that onDestroy has already set to null.
        if (view == null) {
            return;
        }
        view.hideLoading();
        view.showMessage(msg);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal on to Glide so it can trim its caches.
        Glide.with(context).onLowMemory();
    }

    /**
     * A gallery result carries a data Uri. A camera result usually does not, so the capture Uri is
     * resolved instead. If the capture path cannot be resolved it falls back to cameraImagePath;
     * an unresolved gallery path, or neither Uri, stops without cropping.
     */
    public void onPickImageResult(int requestCode, int resultCode, Intent data) {
        // Checks the request and result codes again, so the method can also be called directly;
        // onActivityResult has already filtered both.
        if (requestCode == pickImageRequestCode) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            String path = "";
            if (data != null && data.getData() != null) {
                //打开相册
                path = GetImagePathUtil.getImagePath(context, data.getData());
                if (TextUtils.isEmpty(path)) {
                    return;
                }
            } else if (imageUri != null) {
                path = GetImagePathUtil.getImagePath(context, imageUri);
                if (TextUtils.isEmpty(path)) {
                    path = cameraImagePath;
                }
            } else {
                return;
            }
            cropImage(path);
        }
    }

    @Override
    public void initData() {
        // Casts context to SetInfoActivity. A MineInfo passed in the "mineInfo" extra saves a
        // request; without one the data is fetched. The driver audit and the student config load
        // either way.
        Intent intent = ((SetInfoActivity) context).getIntent();
        MineInfo mineInfo = (MineInfo) intent.getSerializableExtra("mineInfo");
        if (mineInfo == null) {
            loadMineInfo();
        } else {
            this.mineInfo = mineInfo;
            initUserInfo();
        }
        loadDriverAudit();
        loadStudentConfig();
    }

    @Override
    public void showUserCameraPopup() {
        // Offers album or camera; each choice goes through its permission check before the intent
        // starts.
        if (context != null) {
            UserCameraPopup userCameraPopup = new UserCameraPopup(context);
            userCameraPopup.setTitle("请选择").setUserCameraPopClickListener(new UserCameraPopListener() {
                @Override
                public void onAlbumClick() {
                    openGalleryWithPermission();
                }

                @Override
                public void onCameraClick() {
                    openCameraWithPermission();
                }
            }).showPopupWindow();

        }
    }

    @Override
    public void onNicknameClicked() {
        // Tracks the click, then opens the nickname screen for a result, which comes back through
        // onActivityResult.
        ClickButtonEvent event = new ClickButtonEvent("platform", "my_information", "name");
        HiUBT.getInstance().track(event);
        ChangeNickNameActivity.startForResult(context, nickNameRequestCode);
    }

    @Override
    public void onAutonymClicked() {
        // Acts only when accountStatus is 1, 2 or 3, or certStatus is 0. Status 2 opens the result
        // screen in the checking state, and status 3 first fetches the failure cause. Any other
        // qualifying case starts the authentication service. Example: accountStatus 0 with
        // certStatus 0 starts authentication, while accountStatus 0 with certStatus 1 does
        // nothing.
        if (isViewDestroyed()) {
            return;
        }
        if (mineInfo == null) {
            return;
        }
        final int accountStatus = mineInfo.getAccountStatus();
        final int certStatus = mineInfo.getCertStatus();

        if (accountStatus == 1 || accountStatus == 2 || accountStatus == 3 || certStatus == 0) {
            if (accountStatus == 2) {
                AutonymResultActivity.start(context,
                        2,
                        certStatus,
                        false,
                        true,
                        context.getString(R.string.autonym_result_checking),
                        context.getString(R.string.autonym_going_result)
                );
            } else if (accountStatus == 3) {
                AutonymResultAction action = new AutonymResultAction();
                UserNetClient.INSTANCE.createService(SetInfoService.class)
                        .checkAutonymResultRequest(action)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(autoDispose())
                        .subscribe(new ApiObserver(this) {
                            @Override
                            public void onApiSuccess(Object data) {
                                AutonymResult autonymResult = (AutonymResult) data;
                                super.onApiSuccess(autonymResult);
                                if (isViewDestroyed()) {
                                    return;
                                }
                                // Defaults to an empty string so a missing cause is formatted as
                                // empty text instead of "null".
                                String cause = "";
                                if (autonymResult.getCause() != null) {
                                    cause = autonymResult.getCause();
                                }
                                AutonymResultActivity.start(context,
                                        3,
                                        certStatus,
                                        false,
                                        true,
                                        context.getString(R.string.autonym_result_fail),
                                        getString(R.string.autonym_result_fail_reason, cause)
                                );
                            }
                        });
            } else {
                aliPayAuthService.startAuth(context, "", null, new Function2<Integer, AutonymInfo, Unit>() {
                    @Override
                    public Unit invoke(Integer result, AutonymInfo info) {
                        if (isViewDestroyed()) {
                            return null;
                        }
                        // Only result 0 with certStatus 1 switches the row to verified and
                        // disables it; any other outcome leaves the row as it is.
                        if (result == 0 && info.getCertStatus() == 1) {//实名认证成功
                            view.setAutonymEnabled(false);
                            view.setAutonymText(context.getString(R.string.person_autonym));
                            view.setAutonymTextColor(context.getResources().getColor(R.color.text_color_cccccc));
                        }
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public void finishWithResult() {
        // Sends "isUpdate" back to the caller and, when the head image changed, "headImgUrl" as
        // well, then finishes.
        Intent intent = new Intent();
        if (headImageUpdated) {
            intent.putExtra("isUpdate", true);
            intent.putExtra("headImgUrl", headImageUrl);
        } else {
            intent.putExtra("isUpdate", false);
        }
        view.setResult(Activity.RESULT_OK, intent);
        view.finish();
    }

    @Override
    public void onDriverRegisterClicked() {
        // Ignores clicks until loadDriverAudit has stored an audit.
        if (driverAudit == null) {
            return;
        }
        ClickButtonEvent event = new ClickButtonEvent("platform", "my_information", "driver_register");
        HiUBT.getInstance().track(event);
        HitchServiceManager.getInstance().getDriverService().startDriverRegister(context, driverAudit);
    }

    @Override
    public void onStudentRegisterClicked() {
        // Ignores clicks until the config has loaded; an empty URL is still tracked but opens
        // nothing.
        if (studentConfigModel == null) {
            return;
        }
        ClickButtonEvent event = new ClickButtonEvent("platform", "my_information", "student_register");
        HiUBT.getInstance().track(event);
        String url = studentConfigModel.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebStarter.with(context).url(url).start();
    }

    @Override
    public void onDrivingLicenseClicked() {
        // Opens a fixed in-app link through WebStarter.
        WebStarter.with(context).url("cytavel://cytavel.com/bike_driving_license_home").start();
    }

    /**
     * Used only by onAutonymClicked to start authentication.
     */
    AliPayAuthServiceImpl aliPayAuthService = new AliPayAuthServiceImpl();

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume each return to the screen reloads MineInfo, so changes made on
        // other screens show up; the password guide check runs every time.
        if (firstResume) {
            firstResume = false;
        } else {
            loadMineInfo();
        }
        checkSecurityPasswordGuide();
    }
}
