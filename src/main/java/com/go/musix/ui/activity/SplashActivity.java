/*
 * Runs a fullscreen splash screen that plays timed animations and then opens MainActivity.
 * onCreate removes the title and action bar, starts MusixService, fills the version label and
 * starts two animation groups: a slide-in of the logo block and delayed fade-ins of the other
 * views. The welcome-image fade is the one that drives navigation: its end listener calls
 * moveToMainActivity. That fade starts at 1700 ms and runs 1300 ms, so MainActivity opens at about
 * 3000 + 300 = 3300 ms.
 */
package com.go.musix.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.detect.MusixService;
import com.go.musix.ui.views.KenBurnsView;

public class SplashActivity extends AppCompatActivity {
    private KenBurnsView mKenBurns;
    private LinearLayout llLogo;
    private ImageView ivYoutube;
    private TextView tvVer;
    private ImageView welcomeText;
    private ImageView ivLastFm;


    /**
     * The window feature and fullscreen flag are set before super.onCreate and setContentView
     * because requestWindowFeature must be called before any content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the hide call is
        // guarded.
        if (actionBar != null) actionBar.hide();

        // This starts MusixService on every launch, because the method itself checks no condition.
        closeFloatingPanelIfNeeded();

        mKenBurns = (KenBurnsView) findViewById(R.id.ken_burns_images);
        welcomeText = (ImageView) findViewById(R.id.welcome_text);
        llLogo = (LinearLayout) findViewById(R.id.llLogo);
        ivYoutube = (ImageView) findViewById(R.id.youtube);
        tvVer = (TextView) findViewById(R.id.tvVer);
        ivLastFm = (ImageView) findViewById(R.id.lastfm);

        String ver = Utils.getVersion(this);
        // matches uses a regex that equals only the exact text "null", so only that literal result
        // hides the label. For example, "1.4" becomes "version 1.4".
        if (!ver.matches("null")) {
            ver = "version " + ver;
            tvVer.setText(ver);
        } else {
            tvVer.setVisibility(View.GONE);
        }

        mKenBurns.setImageResource(R.drawable.bg_splash);

        // fallAnimation sets the logo's alpha to 1 before the translate animation runs.
        fallAnimation();
        alphaAnimation();
    }

    public void closeFloatingPanelIfNeeded() {
        Intent intent = new Intent(this, MusixService.class);
        startService(intent);
    }

    private void fallAnimation() {
        llLogo.setAlpha(1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
        llLogo.startAnimation(anim);
    }

    private void alphaAnimation() {
        // The YouTube and Last.fm icons fade in from 1700 to 2200 ms, and the version label fades
        // in from 2000 to 3300 ms.
        ObjectAnimator ytAnimation = ObjectAnimator.ofFloat(ivYoutube, "alpha", 0.f, 1.f);
        ytAnimation.setStartDelay(1700);
        ytAnimation.setDuration(500);

        ObjectAnimator lfAnimation = ObjectAnimator.ofFloat(ivLastFm, "alpha", 0.f, 1.f);
        lfAnimation.setStartDelay(1700);
        lfAnimation.setDuration(500);

        ObjectAnimator tvVerAnimation = ObjectAnimator.ofFloat(tvVer, "alpha", 0.f, 1.f);
        tvVerAnimation.setStartDelay(2000);
        tvVerAnimation.setInterpolator(new DecelerateInterpolator());
        tvVerAnimation.setDuration(1300);

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(welcomeText, "alpha", 0.f, 1.f);
        alphaAnimation.setStartDelay(1700);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(1300);
        // Animator calls onAnimationEnd after a cancel as well, so navigation also happens if the
        // welcome fade is cancelled.
        alphaAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moveToMainActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Each start delay counts from its own start() call, and all four calls run back to back,
        // so the offsets line up.
        alphaAnimation.start();
        tvVerAnimation.start();
        ytAnimation.start();
        lfAnimation.start();
    }

    private void moveToMainActivity() {
        // The Ken Burns motion is paused, then the activity switch is posted to the view with a
        // 300 ms delay, so the still frame shows briefly before it goes.
        mKenBurns.pause();
        mKenBurns.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // finish removes the splash screen from the back stack, so Back from MainActivity
                // does not return to it.
                finish();
            }
        }, 300);
    }
}
