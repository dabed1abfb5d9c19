package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SponsorsCarouselActivityTest {

    private static void set(String id, String name, String sponsor, long challenge, long week) {
        Map<String, Object> set = new HashMap<>();
        set.put("name", name);
        set.put("sponsorname", sponsor);
        set.put("sponsorimage", "file:///storage/" + sponsor + ".png");
        set.put("sponsordescription", sponsor + " makes paints");
        set.put("challenge", challenge);
        set.put("week", week);
        set.put("category", "Actor");
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document(id).set(set);
    }

    @Test
    public void theCarouselShowsThatSponsorsPublicSetsNewestWeekFirst() {
        QuestionSetTest.seedModerators();
        set("s1", "Paint a Sunset", "Acme", 1, 10);
        set("s2", "Paint the Sea", "Acme", 1, 12);
        set("s3", "Hidden", "Acme", 0, 14);
        set("s4", "Bake a Cake", "Other", 1, 12);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha").commit();

        // as the sponsor image on a challenge card opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SponsorsCarouselActivity.class)
                .putExtra("sponsorName", "Acme").putExtra("sponsorImg", "file:///storage/Acme.png").putExtra("sponsorDesc", "Acme makes paints");
        SponsorsCarouselActivity carousel = Robolectric.buildActivity(SponsorsCarouselActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView cards = carousel.findViewById(R.id.viewpager);
        assertEquals(3, cards.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
            cards.getAdapter().bindViewHolder(card, i);
            names.add(((TextView) card.itemView.findViewById(R.id.set_name)).getText().toString());
        }
        assertEquals("[Acme, Paint the Sea, Paint a Sunset]", names.toString());
    }
}
