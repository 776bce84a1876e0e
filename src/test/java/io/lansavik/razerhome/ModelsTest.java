/*
 * Checks the SDK models on their own: a NabuBand parcel round trip, and Jackson filling sleep and
 * profile fields by key while absent keys keep their field defaults.
 */
package io.lansavik.razerhome;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuSleepHistory;
import com.daltanor.android.nabuopensdk.models.UserProfile;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    @Test
    public void bandSurvivesAParcel() {
        NabuBand band = new NabuBand();
        band.bandId = "id";
        band.model = "model";
        band.name = "name";
        band.serialNumber = "serial";
        Parcel parcel = Parcel.obtain();
        band.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; otherwise createFromParcel would begin reading at the
        // end of what was written.
        parcel.setDataPosition(0);
        // Compares toString output, so the round trip is checked only for what toString prints.
        assertEquals(band.toString(), NabuBand.CREATOR.createFromParcel(parcel).toString());
    }

    @Test
    public void jsonFillsFieldsByKeyAndKeepsDefaults() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        NabuSleepHistory sleep = mapper.readValue(
                "{\"record_date\":5,\"band_id\":\"b\",\"good\":3,\"bad\":4}", NabuSleepHistory.class);
        assertEquals(5, sleep.recordDate);
        // The JSON keys good and bad fill deepSleep and lightSleep.
        assertEquals(3, sleep.deepSleep);
        assertEquals(4, sleep.lightSleep);
        // efficiency and model are not in the JSON, so they keep their defaults of -1 and the
        // empty string.
        assertEquals(-1, sleep.efficiency, 0);
        assertEquals("", sleep.model);

        UserProfile user = mapper.readValue("{\"uuid\":\"r1\",\"birth_year\":\"1990\",\"birth_month\":\"5\","
                + "\"birth_day\":\"2\",\"gender\":\"f\",\"height\":\"170\",\"weight\":\"60\",\"unit\":\"metric\"}",
                UserProfile.class);
        // The uuid key fills razerID.
        assertEquals("r1", user.razerID);
        assertEquals("", user.nickName);
        // toString joins day, month and year with hyphens, then adds gender, height, weight and
        // unit, separated by spaces.
        assertEquals("2-5-1990 f 170 60 metric", user.toString());
    }
}
