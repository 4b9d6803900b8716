/*
 * Shows the user center as a full-screen, untitled activity with a transparent window, whose
 * layout holds a drawer layout and a navigation drawer fragment. The character id from the
 * launching intent goes to the fragment's setUp together with the drawer, and a one-shot pre-draw
 * listener opens the drawer from the start edge before the first frame is drawn. Back presses
 * close the drawer first and leave the activity only when it is already closed; activity results
 * reach the fragment before the default handling.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

public class RaltatecUserCenterActivity extends FragmentActivity {
	final public static String KTag = "UserCenterActivity";
    /**
     * Both ids are resolved by name through ViewUtil once, when the class loads.
     */
    private static final int mDrawerId = ViewUtil.getId("drawer_layout");
    private static final int mNavigationDrawer = ViewUtil.getId("navigation_drawer");

    private DrawerLayout mDrawerLayout;
    
    private UserCenterFragment mUserCenterFragment;

	/**
	 * Stays null when the intent is missing or has no extras.
	 */
	private String mCharId;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        int activityUserCenterLayoutId = ViewUtil.getLayoutId(this, "activity_user_center");
		setContentView(activityUserCenterLayoutId);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
		
		Intent i = getIntent();
		
		if (i != null && i.getExtras() != null)
		{
			mCharId = i.getStringExtra("id.co.raltatec.android.sdk.usercenter.characterId");
		}
        
		mDrawerLayout = (DrawerLayout) findViewById(mDrawerId);
        
        // Must run after setContentView; the result is used without a null check, so the layout
        // has to provide a UserCenterFragment at this id.
        mUserCenterFragment = (UserCenterFragment)	getSupportFragmentManager().findFragmentById(mNavigationDrawer);
        mUserCenterFragment.setUp(
                mNavigationDrawer,
                mDrawerLayout,
                mCharId
        );
        
        // Open Drawer earlier
        ViewTreeObserver vto = mDrawerLayout.getViewTreeObserver(); 
        // The listener removes itself on its first call, so the drawer is opened once rather than
        // before every frame; returning true lets that first draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

			@Override
			public boolean onPreDraw() {
				
				if (mDrawerLayout != null)
				{
					ViewTreeObserver vto = mDrawerLayout.getViewTreeObserver();
					
					if (vto != null)
					{
						vto.removeOnPreDrawListener(this);
					}
				}
				
				mDrawerLayout.openDrawer(Gravity.START); 
		        
				return true;
			}
        	
        });
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override 
	public void onBackPressed() {

		// With the drawer open, the first back press only closes it; the next one leaves the
		// activity.
		if (mUserCenterFragment.isDrawerOpen())
		{
			mUserCenterFragment.closeDrawer();
		}
		else
		{
			super.onBackPressed();
		}
    }

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode,
			Intent aData) {
		
		
		// The fragment sees the result before the activity's default handling runs.
		mUserCenterFragment.onActivityResult(aRequestCode, aResultCode, aData);
		
		super.onActivityResult(aRequestCode, aResultCode, aData);
	} 
	
}
