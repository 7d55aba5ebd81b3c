package cn.brivarix.live.fragment;

import android.support.v4.app.Fragment;

/**
 * 直播首页。主页只创建它，不显示它。
 */
public class HomeFragment extends Fragment {
}
