/*
 * Builds the settings screen from the stored UserSession. The name and email shown are read once
 * when the view is created. Choosing a language stores the code, applies it to the hosting
 * MainActivity and re-creates that activity. Log out clears the session and opens the login
 * options screen as the root of a new task.
 */
package com.zalnenex.humanperform.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnenex.humanperform.Activity.ChangePassowrdActivity;
import com.zalnenex.humanperform.Activity.LoginOptionActivity;
import com.zalnenex.humanperform.Activity.MainActivity;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;

/**
 * The signed-in coach, change password, the language choice and log out.
 */
public class More extends Fragment {
    private UserSession mUserSession;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more, container, false);
        // A session helper built from the host activity; it is used by both the language and the
        // logout handlers.
        mUserSession = new UserSession(getActivity());
        ((TextView) view.findViewById(R.id.moreName)).setText(mUserSession.getKeyUsername());
        ((TextView) view.findViewById(R.id.moreEmail)).setText(mUserSession.getKeyEmail());
        view.findViewById(R.id.moreChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePassowrdActivity.class));
            }
        });

        RadioGroup language = view.findViewById(R.id.moreLanguage);
        // Any stored code other than "en" selects the Spanish button.
        language.check(mUserSession.getLanguageCode().equals("en") ? R.id.moreEnglish : R.id.moreSpanish);
        // The listener is attached after check(), so the initial selection does not trigger a
        // store and a re-create.
        language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The host must be a MainActivity; any other host fails at the cast when the choice
            // changes. The stored code is only ever "en" or "es".
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The activity is built again so that every text already shown takes the new
                // language.
                mUserSession.setLanguageCode(checkedId == R.id.moreEnglish ? "en" : "es");
                ((MainActivity) getActivity()).setLocale(mUserSession.getLanguageCode());
                getActivity().recreate();
            }
        });

        view.findViewById(R.id.moreLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before the login screen starts.
                mUserSession.logout();
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back from
                // the login screen cannot return to this screen.
                startActivity(new Intent(getActivity(), LoginOptionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // Also finishes the current host activity.
                getActivity().finish();
            }
        });
        return view;
    }
}
