/*
 * Asks for a display name and signs in to Firebase anonymously, then opens the chat screen or the
 * forum screen with that name and a colour. Both the name and the colour are saved in the default
 * SharedPreferences, so the name is filled in again and the colour stays the same on later visits.
 * A spinner dialog that cannot be cancelled covers the sign-in. An auth state listener is added in
 * onStart and removed in onStop.
 */
package com.cysavel.doostock.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.cysavel.doostock.R;
import com.cysavel.doostock.activity.chat.ChatActivity;
import com.cysavel.doostock.activity.chat.ForumMainActivity;

import java.util.Random;

public class LoginFragment extends Fragment {

    //firebase auth object
    private FirebaseAuth mAuth;
    /**
     * Assigned in setupView, which runs from onCreateView before onStart adds it. It only reads
     * the current user and changes nothing.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String strLoginUser;
    /**
     * Chosen at random from R.array.randomcolor on the first visit and reused afterwards.
     */
    private String strRandomColor;
    private ProgressDialog progressDialog;

    private EditText edtLoginUser;
    private Button btnLogin;
    private Button btnForum;

    private AdView admobBannerChatLogin;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        admobBannerChatLogin = view.findViewById(R.id.admobBannerChatLogin);
        mAuth = FirebaseAuth.getInstance();

        progressDialog = new ProgressDialog(getLifecycleActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("กรุณารอซักครู่...");
        progressDialog.setIndeterminate(false);
        // Because the dialog cannot be cancelled, it stays on screen until the sign-in callback or
        // the empty-name branch dismisses it.
        progressDialog.setCancelable(false);

        edtLoginUser = view.findViewById(R.id.edtLoginUser);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnForum = view.findViewById(R.id.btnForum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        initView(v);
        setupView();
        loadUserData();
        loadAdsChat();
        return v;
    }

    private void loadAdsChat() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerChatLogin.loadAd(adRequest);
    }

    private void setupView() {
        mAuthListener = firebaseAuth -> firebaseAuth.getCurrentUser();
        edtLoginUser.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the GO key. Other editor actions return false and get their
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                chatLogin();
                return true;
            }
            return false;
        });

        btnLogin.setOnClickListener(v -> chatLogin());
        btnForum.setOnClickListener(v -> forumLogin());
    }

    private void loadUserData() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
        strLoginUser = sharedPrefs.getString("loginUser", "");
        strRandomColor = sharedPrefs.getString("loginColor", "");

        if (strLoginUser.length() > 0) {
            edtLoginUser.setText(strLoginUser);
        }

        // A colour is drawn only when none is stored. For example, an array of 5 colours gives
        // nextInt(5), an index from 0 to 4, and the result is written back so the next visit skips
        // this step.
        if (strRandomColor.length() <= 0) {
            String[] colors = getResources().getStringArray(R.array.randomcolor);
            strRandomColor = colors[new Random().nextInt(colors.length)];
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putString("loginColor", strRandomColor);
            prefEditor.apply();
        }
    }

    /**
     * Both buttons and the GO key end up here. strCheck decides the destination once sign-in
     * succeeds.
     */
    private void nextActivity(final String strCheck) {
        progressDialog.show();

        strLoginUser = edtLoginUser.getText().toString();
        // The name is saved before sign-in starts, so it is remembered even if sign-in then fails.
        if (strLoginUser.length() > 0) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putString("loginUser", strLoginUser);
            prefEditor.apply();

            // Not tied to the activity's start and stop, so a sign-in that finishes while the app
            // is in the background still closes the dialog; a fragment no longer attached has no
            // screen left to update.
            mAuth.signInAnonymously().addOnCompleteListener(task -> {
                if (!isAdded()) return;
                progressDialog.dismiss();
                if (!task.isSuccessful()) {
                    Toast.makeText(getLifecycleActivity(), "ล็อกอินไม่สำเร็จ", Toast.LENGTH_SHORT).show();
                } else {

                    // Only "chat" opens ChatActivity. Any other value, here "forum", opens
                    // ForumMainActivity. Both receive the same "user" and "color" extras.
                    if (strCheck.equals("chat")) {
                        Intent passSIntent = new Intent(getLifecycleActivity(), ChatActivity.class);
                        passSIntent.putExtra("user", strLoginUser);
                        passSIntent.putExtra("color", strRandomColor);
                        startActivity(passSIntent);
                        getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Intent passSIntent = new Intent(getLifecycleActivity(), ForumMainActivity.class);
                        passSIntent.putExtra("user", strLoginUser);
                        passSIntent.putExtra("color", strRandomColor);
                        startActivity(passSIntent);
                        getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
        } else {
            // With an empty name no sign-in is attempted. The dialog shown at the start of this
            // method is closed again right away.
            progressDialog.dismiss();
            Toast.makeText(getLifecycleActivity(), "ป้อนชื่อของคุณ", Toast.LENGTH_SHORT).show();
        }
    }

    private void chatLogin() {
        nextActivity("chat");
    }

    private void forumLogin() {
        nextActivity("forum");
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers the listener not having been assigned yet.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    //    ----- Method to get the activity ----
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
