/*
 * Finishes account setup after a Google sign-in. It reads the phone number, user id and messaging
 * token passed in the starting Intent, then collects a name, a password and an optional invite
 * code. Tapping proceed runs check_Fields, which validates the inputs and then calls
 * Enter_into_main_Screen. That method fills a UserModel, saves profile values to the "login"
 * SharedPreferences, links an email/password credential to the current Firebase user and writes
 * the model to the Firestore "users" collection under the user id. On a successful write it opens
 * PhotoActivity and closes this screen.
 */
package com.solsarix.app.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.clickzin.tracking.listener.ClickzinConversionListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.UserModel;
import com.solsarix.app.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class After_Google_SignIn extends AppCompatActivity implements ClickzinConversionListener {
    ImageView show_hide_password;
    TextView proceed, phone_no;
    EditText name_edit, password_edit,invite_edit;
    Boolean isLoginPasswordShown = false;
    /**
     * Whether the password field currently shows plain text; flipped on each tap of the show/hide
     * icon.
     */
    Boolean isSignUpPasswordShown = false;
    /**
     * Filled from the Intent extras "userid", "fcm" and "phone" in init_views and later copied
     * into the model and preferences.
     */
    String userid, device_token, phone;
    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after__google__sign_in);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Opened before init_views because Enter_into_main_Screen writes profile keys into it and
        // reads "cookies" from it.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        init_views();
    }

    private void init_views() {

        String appToken = this.getResources().getString(R.string.adjust_token);
        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;

        // WARNING: The environment should be set to ENVIRONMENT_SANDBOX only for test/debug builds of apps
        // WARNING: It should be set to ENVIRONMENT_PRODUCTION only for an apk that is in release build.
        AdjustConfig config = new AdjustConfig(this, appToken, environment);

        // Adjust is started with the token from resources and the event is tracked once when the
        // screen opens; the same event is tracked again after a successful Firestore write.
        Adjust.onCreate(config);
        AdjustEvent adjustEvent = new AdjustEvent("remwfv");
        Adjust.trackEvent(adjustEvent);


        show_hide_password = findViewById(R.id.show_hide_password);
        proceed = findViewById(R.id.proceed);
        phone_no = findViewById(R.id.phone);
        name_edit = findViewById(R.id.name_sign_up);
        password_edit = findViewById(R.id.password_sign_up);
        invite_edit = findViewById(R.id.invitecode);

        if (getIntent() != null) {
            phone = getIntent().getStringExtra( "phone" );
            userid = getIntent().getStringExtra( "userid" );
            device_token = getIntent().getStringExtra( "fcm" );

            if (phone != null) {
                // A number longer than ten characters loses its first three, e.g. "+911234567890"
                // (13 chars) shows as "1234567890"; a shorter one closes the screen, and a null
                // phone leaves the field unchanged.
                if (phone.length() > 10) {
                    // drop the country code prefix
                    phone_no.setText( phone.substring( 3, phone.length() ) );
                } else {
                    onBackPressed();
                }

            }
        }


            show_hide_password.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isSignUpPasswordShown) {
                        isSignUpPasswordShown = true;
                        password_edit.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
                        // Changing the input type moves the cursor, so it is put back at the end
                        // of the typed text.
                        password_edit.setSelection( password_edit.getText().length() );
                        show_hide_password.setImageResource( R.drawable.visible_new );
                    } else {
                        isSignUpPasswordShown = false;
                        password_edit.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
                        password_edit.setSelection( password_edit.getText().length() );
                        show_hide_password.setImageResource( R.drawable.invisible_new );
                    }
                }
            } );
            proceed.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    check_Fields();
                }
            } );


    }

    private void check_Fields() {
        // trim() never returns null, so this only rejects an empty field; the trimmed text goes to
        // IsPasswordValid, so seven spaces pass here but fail there as too short.
        if (password_edit.getText().toString().trim() != null && !password_edit.getText().toString().isEmpty()) {
            if (IsPasswordValid( password_edit.getText().toString().trim() )) {
                                    // The name must be non-blank after trimming, which guarantees
                                    // Enter_into_main_Screen can read its first character.
                                    if (!name_edit.getText().toString().trim().isEmpty()) {
                                        Enter_into_main_Screen();
                                    } else {
                                        name_edit.setError( "Please enter name" );
                                        name_edit.setFocusable( true );
                                    }

            } else {
                password_edit.setError( "Enter valid password" );
                password_edit.setFocusable( true );
            }
        } else {
            password_edit.setError( "Enter password" );
            password_edit.setFocusable( true );

        }
    }

    private void Enter_into_main_Screen() {
        UserModel model = new UserModel();
        String name1 = null, name = name_edit.getText().toString();
        if (name_edit.getText().toString() != null && name_edit.getText().toString().length() > 0) {
            name1 = String.valueOf( name.charAt( 0 ) ).toUpperCase();
        }
        // Capitalises the first character and keeps the rest as typed, e.g. "alice" becomes
        // "Alice".
        name = name1 + name_edit.getText().toString().substring( 1 );
        String app_password = password_edit.getText().toString();
        String device_id = Settings.Secure.getString( getContentResolver(),
                Settings.Secure.ANDROID_ID );
        // The display name is the name plus a random number from 0 to 499, e.g. "Alice42"; it goes
        // both into the model and under "appname".
        String appname = name + new Random().nextInt( 500 );
        model.setUser_name( appname );
        model.setDevice_id( device_id );
        model.setName( name );
        // Only the SHA-1 hex digest of the password is stored, the same value later used as the
        // linked credential's password.
        model.setPassword( createSHAString( app_password ) );
        model.setUser_id( userid );
        model.setPhone_no( getIntent().getStringExtra( "phone" ) );
        model.setDob( "01/01/2000" );
        model.setTimeInMills( System.currentTimeMillis() );

        model.setFcm_token( device_token );
        // Each account gets a new five-character code from getRandomAlphanumericString.
        model.setInvitationCode( getRandomAlphanumericString() );

        // Declared final so the success listener below can reuse it to write "userid" again.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "username", "null" );
        editor.putString( "fullname", name );
        editor.putBoolean( "isFirstTime", true );
        editor.putString( "appname", appname );
        editor.putString( "userid", userid );
        // The typed invite code is saved only in preferences and only when not empty; it is not
        // put in the model.
        if(invite_edit.getText().toString().length()>0){
            editor.putString( "invitecode", invite_edit.getText().toString() );
        }
        editor.putBoolean( "isFirstDevice", true );
        Log.d( "----->", getIntent().getStringExtra( "userId" ) + "" );
        editor.putString( "phone", getIntent().getStringExtra( "phone" ) );
        editor.apply();


        FirebaseUser currentUser= FirebaseAuth.getInstance().getCurrentUser();
        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            if(currentUser.getEmail()!=null){
                AuthCredential credential = EmailAuthProvider.getCredential(currentUser.getEmail(),
                        createSHAString(password_edit.getText().toString() ));
                // Linking runs asynchronously: a failure is logged and shown in a toast, success
                // has no listener, and the email is set on the model without waiting for the
                // outcome.
                currentUser.linkWithCredential(credential).addOnFailureListener( new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e( "----->", "linkWithCredential failed", e );
                        Toast.makeText( After_Google_SignIn.this, "Could not link email login: " + e.getMessage(), Toast.LENGTH_LONG ).show();
                    }
                } );
                model.setGoogle(currentUser.getEmail());
            }
        }else{
            // finish() only marks the activity to close; the method still continues to the
            // Firestore check below.
            finish();

        }

        if (userid != null) {
            // set() writes the whole model as the document with id userid. Only success moves on
            // to PhotoActivity; the failure listener does nothing, so the screen stays open.
            FirebaseFirestore.getInstance().collection( "users" ).document( userid ).set( model ).addOnSuccessListener( new OnSuccessListener <Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AdjustEvent adjustEvent = new AdjustEvent("remwfv");
                    Adjust.trackEvent(adjustEvent);

                    editor.putString( "userid", userid );
                    editor.apply();
                    Intent intent= new Intent( After_Google_SignIn.this,
                            PhotoActivity.class);
                    intent.putExtra( "userId",userid );
                    Toast.makeText( After_Google_SignIn.this,"Sign successfull",Toast.LENGTH_SHORT ).show();
                    // Passes whatever is stored under "cookies", or null if that key was never
                    // written.
                    intent.putExtra( "cookie",prefs.getString( "cookies",null ) );
                    startActivity( intent);
                    finish();
                }
            } ).addOnFailureListener( new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            } );
        } else {
            // Without a user id there is no document to write, so the screen is left instead.
            onBackPressed();
        }

    }

    private String getRandomAlphanumericString() {
        String upper_case_letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890";
        StringBuilder unique_code = new StringBuilder();

        Random random = new Random();
        while (unique_code.length() < 5) {
            // nextFloat() is in [0, 1), so the index runs from 0 to 35 across the 36 characters;
            // e.g. 0.5 gives 18, which is 'S'.
            int index = (int) (random.nextFloat() * upper_case_letters.length());
            unique_code.append( upper_case_letters.charAt( index ) );

        }
        return unique_code.toString();
    }

    /**
     * Returns the SHA-1 digest as lowercase hex, 40 characters for the 20-byte digest, or null if
     * the algorithm is unavailable.
     */
    private String createSHAString(String password_login) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance( "SHA-1" );
            // getBytes() uses the platform default charset, so the hash depends on that encoding
            // for non-ASCII passwords.
            digest.update( password_login.getBytes() );
            byte messageDigest[] = digest.digest();
            StringBuffer tempHash = new StringBuffer();
            // lowercase hex, two digits per byte
            for (byte aMessageDigest : messageDigest) {
                // Starts with the high nibble; the loop then switches to the low nibble, e.g. byte
                // 0xAF gives 10 → 'a', then 15 → 'f', producing "af".
                int halfbyte = (aMessageDigest >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    tempHash.append( (halfbyte <= 9) ? ("" + (char) ('0' + halfbyte)) : ("" + (char) ('a' + (halfbyte - 10))) );
                    halfbyte = aMessageDigest & 0x0F;
                } while (two_halfs++ < 1);
            }
            hash = tempHash.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Accepts 7 to 50 characters containing at least one ASCII letter and shows a toast naming the
     * first failed rule, e.g. "abc1234" passes while "1234567" fails for having no letters.
     */
    public Boolean IsPasswordValid(String password) {
        Boolean isValid = false;
        if (password.length() < 7) {
            Toast.makeText( this, "Too short,minimun 7 chars", Toast.LENGTH_LONG ).show();
        } else if (password.length() > 50) {
            Toast.makeText( this, "Too long,maximum 50 chars", Toast.LENGTH_LONG ).show();
        } else if (!(password.matches( ".*[a-zA-Z]+.*" ))) {
            Toast.makeText( this, "No alphabets present", Toast.LENGTH_LONG ).show();
        } else {
            isValid = true;

        }
        return isValid;
    }
}
