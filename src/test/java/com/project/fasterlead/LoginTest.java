package com.project.fasterlead;

import com.project.fasterlead.ui.fragment.LeadFragment;
import com.project.fasterlead.utils.AppManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    @Test
    public void goodCredentialsStoreTheAccountAndOpenTheLeads() throws Exception {
        login();
        assertTrue(sent("/api/login").getBody().readUtf8().contains("\"email\":\"ann@x.io\""));
        assertEquals("tok", AppManager.getPrefToken());
        assertEquals("Won", AppManager.getCallStatus(6));
        assertTrue(screen() instanceof LeadFragment);
    }
}
