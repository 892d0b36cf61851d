/*
 * Lets the user switch the app between Marathi and English. onViewCreated reads the saved language
 * from the application's DataManager to preselect a radio button. Each button's handler sets the
 * default locale, updates the activity's resources and saves the choice. It then rebuilds this
 * fragment's view and reloads the navigation drawer menu so the visible text takes the new
 * language. This screen only ever saves mr or en.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.common.AppDebugLog;
import com.welbetro.kulswamydailydeposite.model.DataManager;

import java.util.Locale;

public class ChangeLanguageFragment extends Fragment {


    private static final String TAG = ChangeLanguageFragment.class.getSimpleName();

    /**
     * Taken from the KulswamyApplication instance in onViewCreated; the host's application must be
     * of that class or the cast fails.
     */
    DataManager dataManager;

    private RadioGroup radioLangGroup;
    private RadioButton radioButtonMarathi, radioButtonEnglish;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_language, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.menu_change_language));

        dataManager = ((KulswamyApplication) getActivity().getApplication()).getDataManager();


        radioLangGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        radioButtonMarathi = (RadioButton) view.findViewById(R.id.radioButtonMarathi);
        radioButtonEnglish = (RadioButton) view.findViewById(R.id.radioButtonEnglish);


        // Only a saved value equal to mr, ignoring case, selects Marathi; any other value shows
        // English as selected.
        if (dataManager.getAppLanguage().equalsIgnoreCase("mr")) {
            radioButtonMarathi.setChecked(true);
            radioButtonEnglish.setChecked(false);

        } else {
            radioButtonMarathi.setChecked(false);
            radioButtonEnglish.setChecked(true);

        }

        radioButtonMarathi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //apply locale and save chosen language
                Locale locale = new Locale("mr");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Strings loaded from this context after the update use the new locale; views
                // already on screen keep their text until they are rebuilt.
                getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                AppDebugLog.d(TAG, "Language;" + Locale.getDefault().getLanguage());
                // Saved so that the next onViewCreated, including the one triggered just below,
                // reads mr and checks Marathi.
                dataManager.saveAppLanguage("mr");

                radioButtonMarathi.setChecked(true);
                radioButtonEnglish.setChecked(false);

                Fragment myFragment = ChangeLanguageFragment.this; // shown anew in the chosen language
                // Detaching and attaching in one transaction destroys and recreates this
                // fragment's view, so onViewCreated runs again and sets fresh listeners.
                getActivity().getSupportFragmentManager().beginTransaction().detach(myFragment).attach(myFragment).commit();

                NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                // Cleared first so inflating does not add a second copy of the drawer items;
                // nav_view must exist in the host activity's layout.
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.activity_main_drawer);

            }


        });
        radioButtonEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //apply locale and save chosen language
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                AppDebugLog.d(TAG, "Language;" + Locale.getDefault().getLanguage());
                dataManager.saveAppLanguage("en");

                radioButtonMarathi.setChecked(false);
                radioButtonEnglish.setChecked(true);

                Fragment myFragment = ChangeLanguageFragment.this; // shown anew in the chosen language
                getActivity().getSupportFragmentManager().beginTransaction().detach(myFragment).attach(myFragment).commit();

                NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.activity_main_drawer);

            }
        });
    }



}
