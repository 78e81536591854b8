/*
 * Holds the app's persistent state (a map of integer counts, an integer list, a list of BatakData
 * and an int counter) and saves or restores it as a single serialized object in a private file.
 * saveAppData wraps the shared BatakApplication.appData in a Vector and writes it; loadAppData
 * reads the Vector back and puts its first element into that static field.
 */
package com.obrilio.batak;

import android.content.Context;

import com.obrilio.batak.model.BatakData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AppData implements Serializable
{
    /**
     * A fixed serialVersionUID lets files written earlier still deserialize after the class is
     * recompiled, as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 2467693521580065461L;

    public static final String FILE_APPDATA = "FILE_APPDATA";

    public HashMap<Integer, Integer> winCountHashMap = new HashMap<>();
    public ArrayList<Integer> wonDates = new ArrayList<>();
    public ArrayList<BatakData> batakDatas = new ArrayList<>();
    public int wonWeekCount = 0;

    //FILE
    @SuppressWarnings("unchecked")
    public static Vector getFileContents(String filename, Context context)
    {
        // Returns null whenever reading fails: a missing file, a corrupt stream or an incompatible
        // class all land in the empty catch.
        Vector datas = null;

        try (FileInputStream fis = context.openFileInput(filename);
             ObjectInputStream ois = new ObjectInputStream(fis))
        {
            datas = (Vector) ois.readObject();
        }
        catch (Exception e)
        {
        }

        return datas;
    }

    public static void loadAppData(Context context)
    {
        Vector datas = getFileContents(FILE_APPDATA, context);

        if (datas != null)
        {
            // On a null result the existing BatakApplication.appData is left as it is.
            BatakApplication.appData = ((AppData) datas.get(0));

            BatakApplication.infoLog("Batak", "Appdata file loaded");
        }
        else
        {
            BatakApplication.infoLog("Batak", "Appdata file null");
        }
    }

    public static void saveAppData(Context context)
    {
        Vector datas = new Vector();

        // Wrapping in a Vector matches loadAppData, which casts the stored object to Vector and
        // takes element 0.
        datas.add(BatakApplication.appData);

        saveFile(FILE_APPDATA, datas, context);
    }

    public static void saveFile(String filename, Vector vector, Context context)
    {
        // MODE_PRIVATE replaces any earlier file contents, and any write failure is silently
        // ignored.
        try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos))
        {
            oos.writeObject(vector);
        }
        catch (Exception e)
        {
        }
    }
}
