/*
 * Hosts the consultation message form by starting a MessageConsultationFrag when the activity's
 * events are set up.
 */
package com.solmeza.flyinghorse.service;

import android.os.Bundle;

public class MessageConsultationActivity extends ServiceCallActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        startFragment(new MessageConsultationFrag());
    }

}
