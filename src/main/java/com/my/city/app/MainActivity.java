package com.my.city.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

/**
 * The start of the app: the top bar, the side menu and content_frame, where every page goes.
 */
public class MainActivity extends BaseActivity {

	public static MainActivity instance;
	public static RelativeLayout topbar_rl_bg;
	public static ImageView imgViewLeftSlider, actionbar_left_back, actionbar_left_phone;
	public static CustomTextView actionbar_tv_title;
	public static Button btn_city_no;
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static Runnable hideDialog = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	};

	private static ProgressDialog progressDialog;
	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Global.density = metrics.density;
		Global.dw = metrics.widthPixels;
		Global.dh = metrics.heightPixels;

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
		imgViewLeftSlider = (ImageView) findViewById(R.id.imgViewLeftSlider);
		actionbar_left_back = (ImageView) findViewById(R.id.actionbar_left_back);
		actionbar_left_phone = (ImageView) findViewById(R.id.actionbar_left_phone);
		actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
		btn_city_no = (Button) findViewById(R.id.btn_city_no);

		topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		actionbar_tv_title.setTextColor(Constants.font_color);
		imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(GravityCompat.START);
			}
		});
		actionbar_left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void lockSlidingDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockSlidingDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public static void showProgressDialog() {
		handler.removeCallbacks(hideDialog);
		if (instance == null || instance.isFinishing())
			return;
		if (progressDialog == null || progressDialog.getOwnerActivity() != instance) {
			progressDialog = new ProgressDialog(instance);
			progressDialog.setOwnerActivity(instance);
			progressDialog.setMessage(instance.getString(R.string.loading));
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public static void dismissProgressDialog() {
		handler.post(hideDialog);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pages send BACK with a null event, so BACK never reaches the framework's handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
