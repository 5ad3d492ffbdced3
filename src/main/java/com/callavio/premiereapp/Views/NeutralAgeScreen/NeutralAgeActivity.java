/*
 * Asks for a four-digit birth year in a PIN field, confirms it in a dialog, and lets signup
 * continue only when the year is more than 17 below the current year. Otherwise it slides in a
 * banner asking for a parent, and the banner's close icon hides it again. Input that is not four
 * characters long, or that falls outside 1900 to the current year, is ignored without feedback.
 */
package com.callavio.premiereapp.Views.NeutralAgeScreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.BaseActivity;
import com.callavio.premiereapp.Views.SignupActivity;

import java.util.Calendar;

public class NeutralAgeActivity extends BaseActivity {

    /**
     * Captured once when the activity is built, so every check on this screen uses the year as it
     * stood then.
     */
    final Calendar myCalendar = Calendar.getInstance();
    RelativeLayout relative_signup;
    TextView message;
    TextView message_other;
    LinearLayout btnBack;
    RelativeLayout cross_back_signup_error_icon;
    private Button btnOK;
    PinView pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neutral_age);
        initView();
    }

    private void initView() {
        relative_signup = findViewById(R.id.relative_signup);
        message_other = findViewById(R.id.message_other);
        message = findViewById(R.id.message);
        btnBack = findViewById(R.id.btn_neutral_back);
        cross_back_signup_error_icon = findViewById(R.id.cross_back_signup_error_icon);
        btnOK = findViewById(R.id.btn_ok);
        pinView = findViewById(R.id.firstPinView);
        pinView.setAnimationEnable(true);
        btnOK.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                String enteredText = pinView.getText().toString();
                // Shorter or longer entries simply return and give the user no hint.
                if(enteredText.length()!=4){
                    return;
                }
                int enteredYear = Integer.parseInt(enteredText);
                int currentYear = myCalendar.get(Calendar.YEAR);
                // Both ends are inclusive: 1900 and the current year itself open the dialog, and
                // anything outside that range opens nothing.
                if(enteredYear>=1900 && enteredYear<=currentYear){
                    showAlertDialog(enteredYear);
                }
            }
        });
        cross_back_signup_error_icon.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                relative_signup.setVisibility(View.GONE);
                GlobalFunctions.slideToTop(relative_signup);

            }
        });
        btnBack.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both button handlers capture year. A new dialog is built on every OK press that passes the
     * checks.
     */
    public void showAlertDialog(int year) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Setting Dialog Title
        builder.setTitle("Confirm parent's age to continue");

        // Setting Dialog Message
        builder.setMessage("You said you were born in " + year + ", is that correct?");

        // On pressing Confirm button
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The year difference must be strictly more than 17: a year 18 below the current
                // one opens signup, while one 17 below shows the parent banner. Months and days
                // are not considered.
                if((myCalendar.get(Calendar.YEAR) - year)>17){
                    showSignupActivity();
                }else {
                    // Signup is not started, so the user stays on this screen with the PIN still
                    // filled in.
                    GlobalFunctions.slideToOtherVisible(relative_signup,"Please have a parent unlock the app.",message,message_other);
                }
            }
        });

        // On pressing Change button
        builder.setNegativeButton("Change", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the PIN lets the user type a new year and press OK again. The dialog
                // closes on its own as an AlertDialog button press.
                pinView.setText("");
            }
        });

        // Showing Alert Message
        builder.create().show();
    }

    /**
     * As on the other screens here, signup opens on top without finishing this one.
     */
    private void showSignupActivity(){
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }

}
