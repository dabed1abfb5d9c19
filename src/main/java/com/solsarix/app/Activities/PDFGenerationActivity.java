/*
 * Fills a certificate layout from the intent's extras, then, once it has been laid out, renders it
 * at its on-screen pixel size into a PDF in app-specific storage. onCreate sets the texts and
 * posts create_Pdf to the certificate view; create_Pdf sets pdfFile only after the file is
 * written. share_Pdf then offers that file through a FileProvider URI, and refuses until it
 * exists.
 */
package com.solsarix.app.Activities;

import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.solsarix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One certificate, from the entry's details CertificateAdapter passes. The certificate as shown
 * is drawn into a one-page PDF under the app's documents folder, which the share button sends.
 */
public class PDFGenerationActivity extends AppCompatActivity {

    LinearLayout certificate_view;
    TextView owner_name, challenge_name, votes_text, rank_text;
    MaterialButton share_pdf;
    String boardid;
    /**
     * Stays null until a PDF has been written without error; share_Pdf checks it.
     */
    File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfgeneration);

        certificate_view = findViewById(R.id.certificate_view);
        owner_name = findViewById(R.id.owner_name);
        challenge_name = findViewById(R.id.challenge_name);
        votes_text = findViewById(R.id.votes_text);
        rank_text = findViewById(R.id.rank_text);
        share_pdf = findViewById(R.id.share_pdf);

        Intent intent = getIntent();
        boardid = intent.getStringExtra("boardid");
        owner_name.setText(intent.getStringExtra("ownername"));
        challenge_name.setText(intent.getStringExtra("challengeName"));
        // A missing vote count shows as "0 Votes".
        votes_text.setText(intent.getIntExtra("vote", 0) + " Votes");
        rank_text.setText("Rank " + intent.getStringExtra("rank"));
        Log.d("PDF", "certificate for " + boardid + " in " + intent.getStringExtra("questionsetId"));

        share_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_Pdf();
            }
        });
        // Drawn once the certificate has been laid out and has a size.
        certificate_view.post(new Runnable() {
            @Override
            public void run() {
                create_Pdf();
            }
        });
    }

    private void create_Pdf() {
        PdfDocument document = new PdfDocument();
        // The page is exactly the view's width and height in pixels, so the view is drawn onto it
        // at 1:1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(certificate_view.getWidth(), certificate_view.getHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        certificate_view.draw(page.getCanvas());
        document.finishPage(page);
        // Named after the board id, for example "b7" gives Certificate_b7.pdf, so a second
        // certificate for the same board overwrites the first.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Certificate_" + boardid + ".pdf");
        try {
            // The stream is closed before pdfFile is set, so only a fully written file can be
            // shared.
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            pdfFile = file;
            Toast.makeText(getApplicationContext(), "Certificate saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDF", "not written", e);
            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
        // Closed on both paths, after writing or after a failed write.
        document.close();
    }

    private void share_Pdf() {
        if (pdfFile == null) {
            Toast.makeText(getApplicationContext(), "Certificate is not ready yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority has to match a FileProvider declared under that name, or no URI can be
        // built for the file.
        Uri uri = FileProvider.getUriForFile(this, "com.solsarix.app.provider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the app the user picks read access to the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Certificate"));
    }
}
