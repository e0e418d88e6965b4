/*
 * Looks up one stored incidence by the int id in the INCIDENCE extra and closes at once when that
 * id is unknown. Otherwise onCreate fills the toolbar, fields, photo strip, public-note rows and
 * sender views from it, once. A reply goes out through IncidenceClient.addNote. The answer comes
 * back as a local broadcast that replyReceiver handles only between onResume and onPause; it
 * clears the text or shows a toast, then re-enables the reply button that the click disabled.
 */
package com.belrenia.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.incidence.ContactInfo;
import app.incidence.Incidence;
import app.incidence.IncidenceClient;
import app.incidence.IncidenceNote;
import app.incidence.IncidenceStore;
import app.incidence.ToolbarStyler;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

import com.cyvibex.smartcity.palamos.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Detalle de una incidencia: tipo, número, estado, fecha, dirección, fotos, notas públicas y
 * remitente; y, si el servidor lo permite, una respuesta del usuario.
 */
public class IncidenceDetailActivity extends AppCompatActivity {

    private Incidence incidence;
    private EditText replyText;
    /** The client follows "replies disabled" with the generic error, which then says nothing more. */
    private boolean replyDisabled;

    /**
     * Handles the three reply actions registered in onResume, with SERVER_REPLY_ERROR reaching the
     * default branch. Trace: DISABLED sets replyDisabled and toasts; the following ERROR finds the
     * flag set, shows no toast and clears it, so a later lone ERROR toasts again.
     */
    private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "SERVER_DID_REPLY":
                    // Returns before the rest of the handler, so the text, the toast and the
                    // button are all left as they are.
                    if (intent.hasExtra("error")) return;
                    replyText.setText("");
                    Toast.makeText(IncidenceDetailActivity.this, R.string.incidence_reply_sent, Toast.LENGTH_LONG).show();
                    break;
                case "SERVER_REPLY_ERROR_DISABLED":
                    replyDisabled = true;
                    Toast.makeText(IncidenceDetailActivity.this, R.string.incidence_reply_disabled, Toast.LENGTH_LONG).show();
                    break;
                default:
                    if (!replyDisabled) {
                        Toast.makeText(IncidenceDetailActivity.this, R.string.incidence_reply_error, Toast.LENGTH_LONG).show();
                    }
                    replyDisabled = false;
            }
            // Reached by every outcome except the early return above; the click disabled the
            // button, so a second reply can't start until an answer arrives.
            findViewById(IdResources.buttonReply).setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidence_detail);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ToolbarStyler.style(this, toolbar);

        // -1 is the fallback when the extra is missing; finishing and returning here keeps the
        // view code below from running without an incidence.
        incidence = IncidenceStore.getInstance().getIncidence(getIntent().getIntExtra("INCIDENCE", -1));
        if (incidence == null) {
            finish();
            return;
        }

        setTitle(incidence.getName());
        ((TextView) findViewById(IdResources.textViewType)).setText(incidence.getName());
        ((TextView) findViewById(IdResources.textViewId)).setText(incidence.getNumberLabel());
        ((TextView) findViewById(IdResources.textViewState)).setText(incidence.getState().getName());
        ((TextView) findViewById(IdResources.textViewDate)).setText(incidence.getCreationDate());
        ((TextView) findViewById(IdResources.textViewAddress)).setText(incidence.getStreet());

        LinearLayout photos = (LinearLayout) findViewById(IdResources.photosLayout);
        for (String url : incidence.getPhotoUrls()) {
            ImageView photo = new ImageView(this);
            photo.setAdjustViewBounds(true);
            // Width 0 with weight 1 gives each photo an equal share of the row, e.g. three photos
            // take a third each.
            photos.addView(photo, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            ImageLoader.getInstance().displayImage(url, photo);
        }

        LinearLayout notes = (LinearLayout) findViewById(IdResources.linearLayoutPublicNotes);
        // The header is hidden when there are no public notes, and the loop then adds no rows.
        findViewById(IdResources.notesHeader).setVisibility(incidence.getPublicNotes().isEmpty() ? View.GONE : View.VISIBLE);
        for (IncidenceNote note : incidence.getPublicNotes()) {
            View row = LayoutInflater.from(this).inflate(LayoutResources.row_public_note, notes, false);
            // Notes from the app and the other notes get different row backgrounds.
            row.setBackgroundResource(note.isFromApp() ? ResourceIds.row_sent : ResourceIds.row_received);
            ((TextView) row.findViewById(IdResources.textViewNote)).setText(note.getText());
            ((TextView) row.findViewById(IdResources.textViewDate)).setText(note.getDate());
            notes.addView(row);
        }

        ContactInfo user = incidence.getUser();
        ((TextView) findViewById(IdResources.textViewName)).setText(user.getName());
        ((TextView) findViewById(IdResources.textViewEmail)).setText(user.getEmail());
        ((TextView) findViewById(IdResources.textViewPhone)).setText(user.getPhoneNumber());

        replyText = (EditText) findViewById(IdResources.editTextReply);
        // The form shows only when the incidence allows a public reply; the listener is set either
        // way.
        findViewById(IdResources.layoutFormReply).setVisibility(incidence.isPublicUserCanRespond() ? View.VISIBLE : View.GONE);
        findViewById(IdResources.buttonReply).setOnClickListener(v -> {
            String reply = replyText.getText().toString().trim();
            // A blank or whitespace-only reply sends nothing and leaves the button enabled.
            if (reply.isEmpty()) return;
            v.setEnabled(false);
            IncidenceClient.getInstance().addNote(incidence, reply);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means answers that arrive while the screen
        // is in the background are not handled.
        IntentFilter filter = new IntentFilter("SERVER_DID_REPLY");
        filter.addAction("SERVER_REPLY_ERROR");
        filter.addAction("SERVER_REPLY_ERROR_DISABLED");
        LocalBroadcastManager.getInstance(this).registerReceiver(replyReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(replyReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
