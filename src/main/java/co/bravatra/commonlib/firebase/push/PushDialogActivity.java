/*
 * Shows a push message as a dialog-styled activity that is built entirely in code. The message
 * arrives as a JSON string in the "json" intent extra, and Gson maps it onto a PushDialogModel.
 * onCreate first creates every view, hiding the optional ones, and then fills them from the model,
 * revealing each optional view only when its text is non-empty. The image and the primary button
 * share one action: open the model's action URI and close the dialog. The close button and the
 * secondary button only dismiss it.
 */
package co.bravatra.commonlib.firebase.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bravatra.commonlib.DebugMode;
import co.bravatra.commonlib.firebase.models.PushDialogModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Objects;

import tasks.ImageDownloadTask;

import utils.Globals;
import utils.LayoutHelper;

public class PushDialogActivity extends Activity {

    public static final String LOG_TAG  = Globals.TAG + "pda";
    public TextView titleView, bodyView, primaryButton, secondaryButton;
    public ImageView imageView, closeButton;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.i(LOG_TAG, "onCreate: ");

        // The root stacks four rows top to bottom: a title bar holding the title and the close
        // icon, the image, the body text, and a row with the two buttons. The title, image, body
        // and secondary button start as GONE.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleView = new TextView(this);
        titleBar.addView(titleView, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.MATCH_PARENT,
                -1f,
                Gravity.START | Gravity.CENTER_VERTICAL,
                0, 0, 22, 0
        ));
        titleView.setVisibility(View.GONE);

        closeButton = new ImageView(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        titleBar.addView(closeButton, LayoutHelper.createLinear(
                20, 20f,
                Gravity.END,
                0, 0, 0, 0
        ));

        layout.addView(titleBar);

        imageView = new ImageView(this);
        layout.addView(imageView, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.MATCH_PARENT,
                -1f,
                Gravity.CENTER,
                0, 0, 0, 0
        ));

        imageView.setVisibility(View.GONE);

        bodyView = new TextView(this);
        layout.addView(bodyView, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.MATCH_PARENT,
                -1f,
                Gravity.CENTER,
                3, 3, 3, 3
        ));

        bodyView.setVisibility(View.GONE);

        LinearLayout buttonsLayout = new LinearLayout(this);

        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

        primaryButton = new TextView(this);
        buttonsLayout.addView(primaryButton, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.MATCH_PARENT,
                -1f,
                Gravity.CENTER,
                3, 3, 3, 3
        ));

        secondaryButton = new TextView(this);
        buttonsLayout.addView(secondaryButton, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.MATCH_PARENT,
                -1f,
                Gravity.CENTER,
                3, 3, 3, 3
        ));
        secondaryButton.setVisibility(View.GONE);

        layout.addView(buttonsLayout);

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        Intent intent = getIntent();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        // The window is 85% of the display width and as tall as its content, so a 1080-pixel-wide
        // screen gives a 918-pixel dialog.
        getWindow().setLayout((int) (deviceWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        // With outside touches disabled, the dialog closes only through the close button, the
        // secondary button, or a successful action.
        setFinishOnTouchOutside(false);
        // Gson returns null when the extra is missing, and requireNonNull then throws, so the
        // activity cannot start without a "json" payload.
        final PushDialogModel model = new Gson().fromJson(intent.getStringExtra("json"), new TypeToken<PushDialogModel>() {}.getType());
        Objects.requireNonNull(model);
        // The model's text fields are read as non-null strings here; an empty string keeps the
        // matching view hidden.
        if (!model.getImageUrl().isEmpty()) {
            ImageDownloadTask downloadTask = new ImageDownloadTask();
            // The task is given its target view before execute, so the downloaded bitmap has
            // somewhere to go once it arrives.
            downloadTask.imageView = imageView;
            downloadTask.execute(model.getImageUrl());
        }
        if (!model.getTitle().isEmpty()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(model.getTitle());
        }

        closeButton.setOnClickListener(v -> finish());

        imageView.setOnClickListener(v -> {
            try {
                // If the URI cannot be opened, the exception is caught and finish is skipped, so
                // the dialog stays on screen.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAction())));
                finish();
            } catch (Exception e) {
                if (DebugMode.enabled)
                    Log.e("", e.toString());
            }

        });

        if (!model.getBody().isEmpty()) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(model.getBody());
        }
        primaryButton.setText(model.getPrimaryText());
        // performClick runs the image's listener directly, so the primary button opens the action
        // even when the image itself is hidden.
        primaryButton.setOnClickListener(v -> imageView.performClick());

        if (!model.getSecondaryText().isEmpty()) {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(model.getSecondaryText());
            // The secondary button gets a listener only when it has text, and all it does is
            // dismiss.
            secondaryButton.setOnClickListener(v -> finish());
        }

        setContentView(layout);
    }
}
