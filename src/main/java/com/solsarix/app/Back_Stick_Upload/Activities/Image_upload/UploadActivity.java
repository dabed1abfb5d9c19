/*
 * Shows the images handed over from MainBackground_Upload in a two-column preview and, on request,
 * uploads each one to Firebase Storage and records it in Firestore. The JSON list is parsed back
 * into Image_Data and each Bitmap is decoded again from its path. Upload first requires every
 * order to be a number. It then runs a chain of asynchronous steps per image: putFile to a random
 * storage path, fetching its download URL, then writing an Image_Model document into the
 * collection named by the to extra. The screen does not wait for these steps before reporting Done
 * and returning to the picker.
 */
package com.solsarix.app.Back_Stick_Upload.Activities.Image_upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsarix.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class UploadActivity extends AppCompatActivity {
    String to;
    Button upload_button;
    Recycler_Adapter_Preview adapter;
    GridLayoutManager layoutManager;
    ArrayList<Image_Data> lstArrayList;
    RecyclerView recycler_view_final;
    /**
     * Root of the default storage bucket; each upload goes under images/ with a random name.
     */
    StorageReference storage;
    /**
     * Collection named by the to extra; every uploaded image becomes a new document here.
     */
    CollectionReference firestoreRefrence;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        to = getIntent().getStringExtra("to");
        Log.d("TAG",to+"to");
        recycler_view_final = findViewById(R.id.recycler_view_final);
        storage = FirebaseStorage.getInstance().getReference();
        upload_button = findViewById(R.id.upload_button);
        lstArrayList = new ArrayList<>();

        FirebaseFirestore db;
        db = FirebaseFirestore.getInstance();
        firestoreRefrence = db.collection(to);
        Gson gson = new Gson();
        String images = getIntent().getStringExtra("myArrayObj");
        Log.d("images",images);

        // Without the extra the list stays empty and no adapter is set; pressing upload then
        // writes nothing but still reports Done.
        if(images != null){


            // The TypeToken carries the element type that generic erasure would otherwise lose, so
            // the list holds Image_Data objects rather than generic maps.
            lstArrayList= gson.fromJson(images, new TypeToken<ArrayList<Image_Data>>() {}.getType());
            // The JSON carries no Bitmaps, so each preview image is decoded again from its path.
            for (Image_Data data : lstArrayList) {
                // A failed decode is only logged; the item keeps no image but stays in the list
                // and is still uploaded, since the upload reads from the path.
                try {
                    data.setImage(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(data.getImagePath())));
                } catch (IOException e) {
                    Log.d("TAG","image"+e.getMessage());
                }
            }
            Log.d("Image_Data",lstArrayList.toString());

             adapter = new Recycler_Adapter_Preview(UploadActivity.this,lstArrayList);
             layoutManager = new GridLayoutManager(UploadActivity.this,2);
            recycler_view_final.setAdapter(adapter);
            recycler_view_final.setLayoutManager(layoutManager);


        }


        upload_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("TAG",lstArrayList.size()+"size");

                // An order that is not a number can't be stored, so nothing is uploaded until every
                // order is one; back on the picker the moderator can correct it.
                for(Image_Data data:lstArrayList){
                    try {
                        // parseInt rejects null, blank and padded values too, so an order of " 3"
                        // or "3.0" stops the whole upload just as "abc" does.
                        Integer.parseInt(data.getImage_order());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(),"Order must be a number",Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Each call only starts an upload and returns at once, so the loop finishes before
                // any image is stored.
                for(Image_Data data:lstArrayList){

                    firebaseStorage(data.getImagePath(),data.getImage_name(),data.getImage_order());
                    Log.d("TAG","name");
                }
                // Done therefore means the uploads were started; later failures are only logged.
                Toast.makeText(getApplicationContext(),"Done",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(UploadActivity.this,MainBackground_Upload.class);
                intent.putExtra("to", to);
                // This activity is not finished, so it stays below the new picker, whose back
                // handling clears both.
                startActivity(intent);

            }
        });

    }

    private void firebaseStorage(String image_path, final String file_name, final String file_order) {

        // A random UUID per call keeps uploads of the same file, or of items with the same name,
        // from overwriting one another; the item's name is not part of the path.
        final String pathName = "images/" + UUID.randomUUID().toString();
        final StorageReference reference = storage.child(pathName);
        Log.d("TAG","path"+reference.getPath());

        reference.putFile(Uri.parse(image_path))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        // The download URL can only be asked for once the file exists, so it is
                        // fetched inside the success callback.
                        storage.child(pathName).getDownloadUrl()
                                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (task.isSuccessful()) {
                                            Log.d("TAG","suc");
                                            Log.d("TAG","kak");
                                            // The Firestore entry's path is this download URL, not
                                            // the local content Uri.
                                            addEntryToFirebase(task.getResult().toString(),file_name,file_order);
                                        } else {
                                            Log.d("TAG","url"+task.getException());
                                        }
                                    }
                                });



                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // An upload failure skips the Firestore entry for this image and is only logged.
                Log.d("ExceptionWhileUPloading", exception.toString());
            }
        });



    }

    private void addEntryToFirebase(String image_path, String file_name, String file_order) {
        // Creation time comes from the device clock when the entry is built, after the upload, not
        // when the button was pressed.
        Long time = Calendar.getInstance().getTimeInMillis();

        try{
            // The upload button lets only numeric orders through, so parseInt succeeds here. Status
            // is always 1 here.
            Image_Model image_model = new Image_Model(file_name,Integer.parseInt(file_order),image_path,1,time);
            // Both branches write the same model and differ only in logging; with no name the
            // document gets a null Name.
            if(file_name==null) {
                // document() with no path makes a new auto-ID document, so uploading the same
                // image twice gives two entries.
                firestoreRefrence.document().set(image_model)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("TAG","ee"+e.getMessage());
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("TAG","ss");
                    }
                });
                Log.d("TAG","lala");
            }
            else {

                Log.d("TAG","kaka");
                firestoreRefrence.document().set(image_model)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("TAG","sucees");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("TAG","e.ge"+e.getMessage());
                    }
                });
            }
        }
        catch (Exception e){

            Log.d("TAG","eee"+e.getMessage());

        }
    }
}
