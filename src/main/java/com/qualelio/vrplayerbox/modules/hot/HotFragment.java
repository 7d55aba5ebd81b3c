package com.qualelio.vrplayerbox.modules.hot;

import android.support.v4.app.Fragment;

/**
 * 热点（短视频）标签页。主页只声明它；短视频列表 VideoListLayout 还不在构建里。
 */
public class HotFragment extends Fragment {
}
