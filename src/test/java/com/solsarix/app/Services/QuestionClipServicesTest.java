/*
 * Runs the two intent services that produce a question's clip and checks that both put it at the
 * same external-storage path, <set id>/<question id>question.mp4. The intent helper packs a
 * template with id "dance" and a question with id "q1" and the given URL. An empty URL plus a
 * drawable id has the creation service build a clip from the question text. A file URI points the
 * download service at an existing video.
 */
package com.solsarix.app.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Clips;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The question's clip, as QuestionsFragment has it made or downloaded while the question shows. */
@RunWith(RobolectricTestRunner.class)
public class QuestionClipServicesTest {

    private static Intent intent(Class<?> service, String url) {
        TemplateModel set = new TemplateModel();
        set.setId("dance");
        QuestionsModel question = new QuestionsModel();
        question.setId("q1");
        question.setQuestion("What makes you dance?");
        question.setUrl(url);
        return new Intent(RuntimeEnvironment.getApplication(), service)
                .putExtra("template", set).putExtra("question", question);
    }

    private static File clip() {
        return new File(Environment.getExternalStorageDirectory(), "dance/q1question.mp4");
    }

    @Test
    public void theQuestionsTextBecomesAThreeSecondClip() throws Exception {
        Intent intent = intent(QuestionVideoCreationService.class, "").putExtra("id", String.valueOf(R.drawable.template3));

        // handleIntent runs the service's intent handling on the test thread, so the clip exists
        // when the call returns.
        Robolectric.buildIntentService(QuestionVideoCreationService.class, intent).create().handleIntent();

        // The clip made from text must last three seconds, within 0.01 s.
        assertEquals(3.0, Clips.seconds(clip()), 0.01);
    }

    @Test
    public void aQuestionWithItsOwnVideoIsDownloadedToTheSamePlace() throws Exception {
        // A video built in the cache dir by Clips.video serves as the question's own video,
        // reached through its file URI.
        File video = Clips.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "asked.mp4"), 1);

        Robolectric.buildIntentService(DownloadService.class, intent(DownloadService.class, video.toURI().toString()))
                .create().handleIntent();

        // Byte-for-byte equality shows the download copied the source unchanged to the clip path.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(clip().toPath()));
    }
}
