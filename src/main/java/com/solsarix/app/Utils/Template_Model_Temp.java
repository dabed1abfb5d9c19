package com.solsarix.app.Utils;

import com.solsarix.app.VideoModule.Models.TemplateModel;

/**
 * Holds the question set the user has just posted to, so that the contest carousel can add the
 * user to that set's users without reading it again.
 */
public class Template_Model_Temp {

    private static TemplateModel templateModel;

    public static TemplateModel getTemplateModel() {
        return templateModel;
    }

    public static void setTemplateModel(TemplateModel templateModel) {
        Template_Model_Temp.templateModel = templateModel;
    }
}
