/*
 * Shows a diagnostics screen. When its view is created it fills a text view with the report from
 * DiagnosticsReport.buildReport, hides the host activity's menu and installs its own toolbar with
 * a close icon as the up button. Tapping the email button rebuilds the report, writes it to the
 * app's external files directory and offers it through a share chooser as a FileProvider content
 * URI. onDestroyView hands the action bar back to the activity's own toolbar and shows the menu
 * again, undoing what onViewCreated set up.
 */
package app.keys.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.support.DiagnosticsReport;

import com.welbemex.hid.activity.MainActivity;
import com.welbemex.imodo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

import welbemex.kurogo.application.AppConfig;

import app.location4.AppConfig2;
import app.location4.SiteTheme;

public class LogsFragment extends Fragment implements View.OnClickListener{

    public View rootView;
    /**
     * Host activity captured in onViewCreated; onOptionsItemSelected and onDestroyView skip their
     * work while it is null.
     */
    public MainActivity mainActivity;
    public TextView logsText;

    public LogsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_logs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getActivity is null only while the fragment is detached, which the later null check
        // covers; a host of any other type fails this cast.
        mainActivity = (MainActivity) getActivity();

        rootView = view.findViewById(R.id.container);

        Button emailLogsButton = rootView.findViewById(R.id.emailLogsButton);

        if (emailLogsButton != null){
            emailLogsButton.setOnClickListener(this);
        }

        if (mainActivity != null) {

            logsText = rootView.findViewById(R.id.logsTextView);

            if (logsText != null) {
                // The report, including the log tail, is built here on the main thread each time
                // the view is created, so it shows the state at the moment the screen opens.
                String diagString = DiagnosticsReport.buildReport(mainActivity);
                logsText.setText(diagString);
            }

            // Hiding the menu here is paired with showMenu(true) in onDestroyView.
            mainActivity.showMenu(false);
            mainActivity.setTitle(R.string.mobile_id);

            Toolbar toolbar = rootView.findViewById(R.id.logsToolbar);
            // The fragment's toolbar replaces the activity's action bar; after this,
            // getSupportActionBar returns the wrapper for that toolbar, which the up-indicator
            // settings below act on.
            mainActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = mainActivity.getSupportActionBar();

            // With no site theme, the toolbar falls back to the default navbar colors from
            // resources.
            SiteTheme theme = AppConfig2.getSiteTheme();
            if (theme != null) {
                toolbar.setBackgroundColor(theme.navbarBackgroundColor);
                toolbar.setTitleTextColor(theme.navbarTextColor);
            } else {
                toolbar.setBackgroundColor(getResources().getColor(R.color.defaultNavbarBackgroundColor));
                toolbar.setTitleTextColor(getResources().getColor(R.color.defaultNavmenuTextColor));
            }

            if (actionBar != null) {
                // A close icon replaces the back arrow, and onOptionsItemSelected treats a tap on
                // it like a back press.
                actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Needed so that the home item reaches onOptionsItemSelected; it is only requested
            // when a host activity was found.
            setHasOptionsMenu(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){

        if(menuItem.getItemId() == android.R.id.home){
            if(mainActivity != null){
                mainActivity.onBackPressed();
            }

        }
        // Returns true for every item, home or not, so no selection is passed on to other
        // handlers.
        return true;
    }

    @Override
    public void onDestroyView() {

        // Restores the activity's own toolbar as the action bar and shows the menu again before
        // the view goes away; invalidating the options menu makes the activity rebuild it for that
        // toolbar.
        if(mainActivity != null){
            mainActivity.setSupportActionBar(mainActivity.getToolbar());
            mainActivity.showMenu(true);
            mainActivity.supportInvalidateOptionsMenu();
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            if(v.getId() == R.id.emailLogsButton) {
                MainActivity context = mainActivity;
                // The subject ends with Date.toString of the current time and is reused as the
                // chooser title.
                String logSubject = "Mobile Access Log: " + new Date(System.currentTimeMillis());
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that declare they handle
                // email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, logSubject);
                // Lets the receiving app read the attached content URI without a storage
                // permission of its own.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The internal log file is used only for its name; the attachment holds the full
                // report, not the raw log. When no log file exists, nothing is written and no
                // chooser appears.
                File logFile = DiagnosticsReport.findLogFile(context);

                if(logFile != null){
                    File externalFolder = mainActivity.getApplicationContext().getExternalFilesDir(null);

                    File externalLogFile = new File(externalFolder, logFile.getName());

                    // Write the full report into a file in external storage and attach that file.
                    try (FileOutputStream fos = new FileOutputStream(externalLogFile);
                         OutputStreamWriter osw = new OutputStreamWriter(fos)) {
                                // Closing the writer at the end of the try block flushes its
                                // buffered characters into the file before the URI is shared.
                                osw.write(DiagnosticsReport.buildReport(context));
                                fos.flush();
                            } catch (Exception e) {
                        // A failed write is logged, the user is told, and the chooser is not
                        // opened.
                        DiagnosticsReport.logger.debug("Could not copy logfile to external storage. Source: {} destination: {} exception: {}",
                                logFile.getAbsolutePath(),
                                externalLogFile.getAbsolutePath(),
                                e);
                        Toast.makeText(context, "Could not save the log file", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The authority is the app package plus a fixed suffix. It has to match a
                    // declared FileProvider whose paths cover the external files directory, or
                    // getUriForFile fails.
                    Uri logUri = FileProvider.getUriForFile(context,
                            AppConfig.getAppPackage() + ".hid.provider", externalLogFile);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, logUri);
                    context.startActivity(Intent.createChooser(emailIntent, logSubject));
                }
            }
        }
    }
}
