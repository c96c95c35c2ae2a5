package com.oblanex.game;

import com.oblanex.game.tools.ICFunctions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 *
 * settings for recording in a RecordStore all the persistence data
 *
 */
public class GMRecordStore {
    
    /** Record store's name */
    private static final String     RECORD_STORE_NAME       = "goldenmask_settings";
    /** Delimiter between each record */
    private static final String     RECORD_SEPARATOR        = "#";
    /** default CPU name */
    private static final String     CPU_NAME                = "CPU";
    /** Max number of scores to save */
    private static final byte       NUMBER_OF_SCORES        = 5;
    /**
     * Score given to every default slot. It is also the lowest score a new entry must reach to get
     * into a default table.
     */
    private static final int CPU_SCORE                      = 100;

    /**
     * Lazily created singleton. getInstance does not synchronise.
     */
    private static GMRecordStore _that =null;

    private int[]       _recordScore;
    private String[]    _recordName;

    /**
     * Holds the not-yet-parsed part of the stored text while initialize runs. getNextStringRecord
     * consumes it.
     */
    private String      _cache;

    private boolean     _isSoundEnabled;

    private int         _languageID;
    private int         _maxLevelUnlocked;

    private GMRecordStore()
    {
        initialize();
    }

    //converts boolean string to boolean
    private boolean boolValueOfString(String string)
    {
        // Only the exact text "true" gives true. "TRUE" or "1" give false.
        return (string.compareTo("true") == 0);
    }

    /**
     * Get the int value of a String.
     * In the case of error in parsing, it will return 0 anyway
     *
     * @param string String to parse into int
     * @return int value from String
     */
    private int intValueOfString(String string)
    {
        // Any parse failure, including a null argument, gives 0.
        int number = 0;
        try
        {
            number = Integer.parseInt(string);
        }
        catch (Exception e)
        {
            number = 0;
        }
        return number;
    }

    /**
     * Returns the text up to the next "#" and drops it, with the separator, from _cache. E.g.
     * "true#0#" returns "true" and leaves "0#". Returns null once _cache is empty.
     */
    private String getNextStringRecord()
    {
        if ((_cache == null) || (_cache.length() == 0))
            return null;

        int start = 0;
        int end = _cache.indexOf(RECORD_SEPARATOR);

        String record = _cache.substring(start, end);
        _cache = _cache.substring(end+1);

        return record;
    }

    private void setDefaults()
    {
        // SOUND DEFAULTS
        _isSoundEnabled = false;

        // LANGUAGE DEFAULTS
        _languageID = Constants.Settings.LANG_EN;

        // MAX LEVEL UNLOCKED DEFAULTS
        _maxLevelUnlocked = 1;

        // SCORE RECORDS DEFAULTS
        for (int i=0; i < NUMBER_OF_SCORES; i++)
        {
            _recordName[i] = CPU_NAME;
            _recordScore[i] = CPU_SCORE;
        }
    }

    /**
     * The arrays are allocated before any return, because setDefaults fills them. The read order
     * must match saveSettings: sound, language, max level, then five name/score pairs.
     */
    private void initialize()
    {
        _recordName = new String[NUMBER_OF_SCORES];
        _recordScore = new int[NUMBER_OF_SCORES];

        final DataInputStream dis = ICFunctions.load(RECORD_STORE_NAME);
        if (dis == null)
        {
            setDefaults();
            return;
        }

        try
        {
            _cache = dis.readUTF();
        }
        catch (Exception e)
        {
            setDefaults();
            return;
        }
        finally
        {
            // Runs on both the success and the failure path.
            try {
                dis.close();
            } catch (Exception e) {}
        }

        // SET SOUND
        _isSoundEnabled = boolValueOfString(getNextStringRecord());
            
        // SELECTED LANGUAGE
        _languageID = intValueOfString(getNextStringRecord());

        //LEVEL UNLOCKED
        _maxLevelUnlocked = intValueOfString(getNextStringRecord());

        // LOAD THE SCORE RECORDS
        for (int i=0; i < NUMBER_OF_SCORES; i++)
        {
            _recordName[i] = getNextStringRecord();
            _recordScore[i] = intValueOfString(getNextStringRecord());
        }
    }

    /**
     * Save the values of the settings into the RMS
     * @return true if everything OK, false in other case.
     */
    public boolean saveSettings()
    {
        //opens a byte array stream
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //attach a DataOutputStream data over the ByteArrayOutputSream
        final DataOutputStream dos = new DataOutputStream(baos);

        final StringBuffer sb = new StringBuffer("");

        // A boolean plus "#" gives "true#" or "false#", which boolValueOfString reads back.
        sb.append(_isSoundEnabled + RECORD_SEPARATOR); // SET SOUND

        sb.append(_languageID + RECORD_SEPARATOR); // SET LANGUAGE

        sb.append(_maxLevelUnlocked + RECORD_SEPARATOR); // MAX LEVEL UNLOCKED

        for (int i=0; i < NUMBER_OF_SCORES; i++)
        {
            sb.append(_recordName[i] + RECORD_SEPARATOR);
            sb.append(_recordScore[i] + RECORD_SEPARATOR);
        }

        try
        {
            // The whole table is written as one UTF string, which is read back with readUTF.
            dos.writeUTF(sb.toString());

            ICFunctions.store(RECORD_STORE_NAME, baos);

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try {
                dos.close();
                baos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the sound and language settings. Resets progress and scores, then saves at once.
     */
    public void resetSettings()
    {
        // LEVEL UNLOCKED DEFAULTS
        _maxLevelUnlocked = 1;

        // SCORE RECORDS DEFAULTS
        for (int i=0; i < NUMBER_OF_SCORES; i++)
        {
            _recordName[i] = CPU_NAME;
            _recordScore[i] = CPU_SCORE;
        }

        saveSettings();
    }

    /**
     * Returns a reference to the Singleton of this class
     * @return reference to the instance on the world
     */
    public static GMRecordStore getInstance()
    {
        if (_that == null)
            _that = new GMRecordStore();

        return _that;
    }

    public void setLanguageID(int languageID)
    {
        _languageID = languageID;
    }

    public int getLanguageID()
    {
        return _languageID;
    }

    public void setSoundEnabled( boolean isEnabled)
    {
        _isSoundEnabled = isEnabled;
    }

    public boolean isSoundEnabled()
    {
        return _isSoundEnabled;
    }

    /**
     * Set the Max Level Unlocked (min is 1 max is 6)
     * @param level Level to set as Max Level Unlocked
     */
    public void setMaxLevelUnlocked(int level)
    {        
        // Clamps into 1..6, e.g. 0 becomes 1 and 9 becomes 6.
        _maxLevelUnlocked = Math.max(1, Math.min(level, Constants.Levels.NUMBER_OF_LEVELS));        
    }

    /**
     * Gets the Max Level Unlocked
     * @return Max Level Unlocked
     */
    public int getMaxLevelUnlocked()
    {
        return _maxLevelUnlocked;
    }

    /**
     * Returns the internal array itself, so changes by the caller alter the table.
     */
    public String[] getScoreNamesArray()
    {
        return _recordName;
    }

    public int[] getScoreValuesArray()
    {
        return _recordScore;
    }

    public int getMinScore()
    {
        int min = _recordScore[0];
        
        for( int i = 1; i < NUMBER_OF_SCORES; i++)
            if (min > _recordScore[i])
                min = _recordScore[i];

        return min;
    }
    /**
     * Set the new max score, and the name of the player who achieved it
     * @param newMaxScore new highest score
     * @param name name of the player who achieve it
     * @return true if a new Max Score REALLY was saved, false if tried to save the lowest score
     */
    public boolean setNewMaxScore(int newMaxScore, String name)
    {
        boolean scoreWasAccepted = false;

        // Insertion by swapping. The displaced entry carries down the table and the last one falls
        // off. E.g. 500,300,100,100,100 plus 300 gives 500,300,300,100,100. Ties place the new
        // entry above the equal old one. Order stays descending only if it already was.
        for (int i=0; i< NUMBER_OF_SCORES; i++)
        {
            if (newMaxScore >= _recordScore[i])
            {
                int tmpScore = _recordScore[i];
                _recordScore[i] = newMaxScore;
                newMaxScore = tmpScore;

                String tmpName = _recordName[i];
                _recordName[i] = name;
                name = tmpName;

                scoreWasAccepted = true;
            }
        }

        if (scoreWasAccepted)
        {
            saveSettings();
        }

        return scoreWasAccepted;
    }
}
