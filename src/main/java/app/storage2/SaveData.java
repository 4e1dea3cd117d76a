package app.storage2;

//  SaveData
public final class SaveData
{
    //  save
    public static void save()
    {
        //  create data buffer
        byte[] data = new byte[ app.economy.SaveData.levelData != null ? app.economy.SaveData.levelData.length * 2 + 4 : 4 ];

        //  get level count
        int levelCount = app.economy.SaveData.levelData == null ? 0 : app.economy.SaveData.levelData.length;

        //  write level count
        data[0] = (byte) ( levelCount & 0xFF );
        // The layout is a 4-byte little-endian level count followed by each level as a 2-byte
        // little-endian value, so 3 levels take 10 bytes. Null levelData is saved as a count of 0.
        data[1] = (byte) ( ( levelCount >> 8 ) & 0xFF );
        data[2] = (byte) ( ( levelCount >> 16 ) & 0xFF );
        data[3] = (byte) ( ( levelCount >> 24 ) & 0xFF );

        //  write level data
        for ( int i = 0; i < levelCount; ++i ) {
            data[ i * 2 + 4 ] = (byte) ( app.economy.SaveData.levelData[i] & 0xFF );
            data[ i * 2 + 4 + 1 ] = (byte) ( ( app.economy.SaveData.levelData[i] >> 8 ) & 0xFF  );
        }

        //  save to file
        DataStore.write(data);
    }

    //  load
    public static boolean load()
    {
        //  check if have save data
        boolean loaded = false;

        //  load from file
        byte[] data = DataStore.read();

        //  check if data was loaded
        if ( data != null )
        {
            //  read level count
            try {
                // A file shorter than its count claims, or an empty one, throws
                // ArrayIndexOutOfBoundsException, which is caught, so load returns false.
                // levelData is unchanged if the header is short, and otherwise null or partly
                // filled.
                int levelCount = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8) + ((data[2] & 0xFF) << 16) + ((data[3] & 0xFF) << 24);
                //  read level data
                app.economy.SaveData.levelData = null;
                if ( levelCount > 0 ) {
                    app.economy.SaveData.levelData = new short[ levelCount ];
                    for ( int i = 0; i < levelCount; ++i )
                    {
                        //  read level data
                        app.economy.SaveData.levelData[i] = (short) (( data[ i * 2 + 4 ] & 0xFF ) + ( ( ( data[ i * 2 + 4 + 1 ] & 0xFF ) << 8 ) ));
                    }
                }
                //  set loaded flag
                loaded = true;
            }
            catch (Exception e)
            {

            }
        }

        //  return
        return loaded;
    }
}
