// Stand-in for the yixia VCamera demo's BaseActivity (ImagePagerActivity extends it): a plain Activity.
package com.yixia.camera.demo.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
