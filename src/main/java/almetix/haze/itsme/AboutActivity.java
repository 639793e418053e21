/*
 * Shows the about screen: onCreate sets up a toolbar whose up button closes the activity and fills
 * a version line from the installed package's versionName, while fb, mail and the privacy button
 * each start another app's activity for a fixed address. fb and mail are not wired up in this
 * class; their public, View-taking form matches click handlers named from the layout. The privacy
 * button is wired in code instead.
 */
package almetix.haze.itsme;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AboutActivity extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        // finish closes the screen, and returning true reports the up press as handled.
        finish();
        return true;
    }

    public void fb(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("https://m.me/ExampleSupportPage"));
        startActivity(intent);
    }

    public void mail(View view) {
        // SENDTO with a mailto URI offers only apps that handle mail addresses, and the chooser
        // lets the user pick one of them.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@developer.example", null));

        intent.putExtra(Intent.EXTRA_SUBJECT, "About It's me app");
        startActivity(Intent.createChooser(intent, "Opening mails..."));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if(this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        try {
            // Flags 0 requests basic package info only; if the lookup throws, the version line
            // keeps its text from the layout.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            TextView versionView = this.findViewById(R.id.about_text_version);
            versionView.setText("Current Version : " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        findViewById(R.id.buttonPrivacyPolicy)
                .setOnClickListener(v -> openPrivacyPolicy(v));

    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("http://developer.example/docs/itsme-ppolicy.html"));
        startActivity(intent);
    }
}
