import javax.microedition.rms.RecordStore;

/**
 * Keeps the music level across runs in a record store.
 */
public final class OptionStore extends GameBase
{
    public static final void save()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("options", true);
            // The level is kept as one byte; values above 127 would wrap.
            byte[] record = { (byte) music.musicLevel };

            // A new store's first record gets id 1, so setRecord(1, ...) always overwrites that
            // one record.
            if (rs.getNumRecords() == 0) rs.addRecord(record, 0, 1);
            else rs.setRecord(1, record, 0, 1);

            rs.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    public static final void load()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("options", true);

            // A first run has no record yet and keeps the player's default.
            if (rs.getNumRecords() > 0) music.musicLevel = rs.getRecord(1)[0];

            rs.closeRecordStore();
        }
        catch (Exception ex) {}
    }
}
