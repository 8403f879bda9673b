/*
 * Activity that shows UserAgreementFrag. It maps the intent extras "title" and "url" to s_title
 * and s_url and also passes on the whole extras bundle.
 */
package com.solmeza.flyinghorse.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.login.LoginActivity;

public class UserAgreementActivity extends LoginActivity {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        startFragment(new UserAgreementFrag().
                setArgument(new String[]{"s_title", "s_url"},
                        new Object[]{bundle.getString("title"), bundle.getString("url")}).
                appendArguments(bundle), true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs after every resume, so a keyboard mode left visible by another screen is set
        // back to hidden.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
