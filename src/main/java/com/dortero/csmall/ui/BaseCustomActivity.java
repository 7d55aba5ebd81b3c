/*
 * Provides the shared base for the mall screens. onCreate inflates the subclass layout, hooks up
 * an optional toolbar, then styles the status bar from the protected flags. Every touch goes
 * through the keyboard-hiding helper first, unless hideInputOnTouch is off. Runtime permissions
 * work in two steps: checkAndRequestPermissions drops the ones already granted, records how many
 * it asked for and stores the callback. onRequestPermissionsResult then counts grants against that
 * number before it runs the callback or shows a tip for a denied permission.
 */
package com.dortero.csmall.ui;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dortero.csmall.R;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallPermissionsUtils;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.xaa_ui.Utils.DisplayUtils;
import com.dortero.csmall.xaa_ui.Utils.NoteDialogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCustomActivity extends AppCompatActivity implements CsMallToolbar.ToolbarClickListener {

    //沉浸式模式切换
    protected boolean immersive = false;

    //是否将状态栏透明
    protected boolean statusBarTransparent = false;

    //点击其它地方时，是否使输入框失焦的开关
    protected boolean hideInputOnTouch = true;

    /**
     * Null when the layout has no cs_toolbar view; subclasses that use it directly rely on their
     * layout providing one.
     */
    public CsMallToolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        //布局中的toolbar控件，不存在时为null
        toolbar = (CsMallToolbar) findViewById(R.id.cs_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The support action bar exists here because it was just set; its own title is hidden
            // so only the toolbar widget shows text.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            toolbar.setToolbarClickListener(this);
        }

        // Called after the layout is set, so immersive and statusBarTransparent must already hold
        // their values, for example from field initializers in a subclass.
        applyStatusBarStyle();
    }

    /**
     * 根据开关设置状态栏颜色。不同版本采用不同的设置方式
     */
    protected void applyStatusBarStyle() {
        // Nothing changes unless immersive is true; Lollipop and later set the color directly,
        // KitKat only adds the translucent flag to the window attributes, and older versions are
        // left alone.
        if (immersive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上版本
                if (statusBarTransparent) {//用户声明需要透明状态栏，则设为透明
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                } else {//否则，设置状态栏颜色为白色
                    getWindow().setStatusBarColor(getResources().getColor(R.color.white));
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4-5.0之间的版本
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android6.0以后可以对状态栏文字颜色和图标进行修改
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Subclasses that expect a toolbar must include cs_toolbar in this layout.
     */
    protected abstract int getLayoutId();

    @Override
    public void onToolbarLeftClick() {
        finish();
    }

    @Override
    public void onToolbarRightClick() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hideInputOnTouch) {
            // Runs before normal dispatch and the event is still passed on, so the touched view
            // receives it as usual.
            DisplayUtils.hideInputWhenTouchOtherView(this, ev, getExemptViews());
        }
        return super.dispatchTouchEvent(ev);
    }

    //在点击软件盘之外区域时，收起软件盘时的例外View
    protected List<View> getExemptViews() {
        // A new empty list on each touch, so no view is exempt unless a subclass overrides this.
        return new ArrayList<>();
    }

    protected int measureRootViewHeight() {
        // Reaches the window's root view through the first child of the content frame and also
        // stores its height in the shared static field; the height is 0 before the first layout
        // pass.
        CsMallContant.rootViewhight = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0).getRootView().getHeight();
        return CsMallContant.rootViewhight;
    }

    //权限回调接口
    public interface PermissionCallback {

        /**
         * 所有权限均获取后，再执行之后的动作
         */
        void doAfterGetPermission();
    }

    /**
     * Replaced by each checkAndRequestPermissions call, so only the latest request's callback
     * runs.
     */
    PermissionCallback permissionCallback;

    //申请的权限数量及已获取的权限数量
    protected int requestedCount = 0;
    /**
     * Reset per request: requestedCount is how many permissions were sent to the system, and
     * grantedCount climbs toward it.
     */
    protected int grantedCount = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CsMallPermissionsUtils.GENERAL_REQUEST_CODE) {

            // findFirstDenied gets the same arrays on every pass, so when nothing is denied each
            // pass adds one grant: with 2 requested and both granted, grantedCount goes 1 then 2
            // and the callback fires on the second pass. An empty result array runs no pass and
            // fires nothing.
            for (int i = 0; i < permissions.length; i++) {
                String permission = findFirstDenied(permissions, grantResults);
                if (permission == null) {
                    grantedCount++;
                    if (grantedCount == requestedCount) {
                        if (permissionCallback != null)
                            permissionCallback.doAfterGetPermission();
                    }
                } else {
                    // The first denial ends the loop after one tip, and the callback does not run.
                    NoteDialogUtils.showSimple(this, CsMallPermissionsUtils.getOpenPermissionTips(this, permission));
                    break;
                }
            }
        }
    }

    /**
     * 申请权限。会对已经拥有的权限进行过滤，然后再进行申请
     *
     * @param permissions        权限列表
     * @param permissionCallback 所有权限均获取后的回调
     */
    protected void checkAndRequestPermissions(String[] permissions, PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;

        // Example: for [camera, storage] with camera already granted, statues is [1, 0], only
        // storage is requested and requestedCount becomes 1.
        int[] statues = checkPermissions(permissions);

        List<Integer> deniedPermissionsIndexs = new ArrayList<>();

        for (int i = 0; i < statues.length; i++) {

            if (statues[i] == 0) {
                deniedPermissionsIndexs.add(i);
            }
        }

        if (deniedPermissionsIndexs.size() > 0) {
            String[] needRequestedPermissions = new String[deniedPermissionsIndexs.size()];
            for (int i = 0; i < deniedPermissionsIndexs.size(); i++) {
                needRequestedPermissions[i] = permissions[deniedPermissionsIndexs.get(i)];
            }
            requestedCount = deniedPermissionsIndexs.size();
            grantedCount = 0;
            //申请权限
            ActivityCompat.requestPermissions(this, needRequestedPermissions, CsMallPermissionsUtils.GENERAL_REQUEST_CODE);
        } else {
            // When nothing needs asking, including an empty array, the callback runs within this
            // call rather than after a system dialog.
            if (this.permissionCallback != null)
                this.permissionCallback.doAfterGetPermission();
        }
    }

    /**
     * 是否拥有所有权限.
     * 只有同时拥有所有权限了，才会返回true，否则返回false
     *
     * @param permissions 权限列表
     * @return Boolean
     */
    protected boolean hasAllPermissions(String[] permissions) {
        int[] statues = checkPermissions(permissions);

        List<Integer> deniedPermissionsIndexs = new ArrayList<>();

        for (int i = 0; i < statues.length; i++) {

            if (statues[i] == 0) {
                deniedPermissionsIndexs.add(i);
            }
        }

        // An empty array has no denied entries, so it yields true.
        if (deniedPermissionsIndexs.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    //检查权限获取状态：0 表示未获取，1 表示已获取
    private int[] checkPermissions(String[] permissions) {
        int[] status = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Before Android 6.0 permissions are granted at install time, so every entry counts as
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    //该权限没有获取，则加入申请队列
                    status[i] = 0;
                } else {
                    status[i] = 1;
                }
            } else {
                status[i] = 1;
            }
        }

        return status;
    }

    //寻找结果中第一个被拒绝的权限
    private String findFirstDenied(String[] permissions, int[] grantResults) {
        if (permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    return permissions[i];
            return null;
        }
        // Lengths that disagree are treated as a denial of the first permission.
        return permissions[0];
    }

}
