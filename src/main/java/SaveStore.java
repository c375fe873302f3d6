import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * <p>
 * Persists high scores for levels and player names for levels. The scores and player names are
 * stored in a RecordStore.
 * </p>
 * <p>
 * The RecordStore is not kept open: every method opens the RecordStore, reads from or writes to it, and closes it again.
 * </p> 
 */
public final class SaveStore 
{
	/** The id of the record store */
	private static final String RECORD_STORE = "hs.db";
	
	/** Maximum level in the game */
	private final static int LEVEL_MAX = 8;
	
	/**
	 * The record store where the levels and other things are written to. The record store is opened and closed on
	 * each operation of this class.
	 */
	private static RecordStore store = null; 
	
	/**
	 * This class should not be instantiated.
	 */
	private SaveStore()
	{
		
		
	}
	
	/**
	 * Opens the record store, creates and/or writes initial values if necessary.
	 */
	private static void initStore() throws RecordStoreException, IOException
	{
		// we have to open the store only if necessary
		if(SaveStore.store == null)
		{
			// The handle is cleared in closeStore, so every call after a close opens the store
			// again.
			SaveStore.store = RecordStore.openRecordStore(SaveStore.RECORD_STORE, true);
		}
		
		// if the store is empty we have to add some entries, e.g. now its created for the first time
		if(SaveStore.store.getNumRecords() == 0)
		{
			// The default difficulty must match the fallback value in getDifficulty.
			final byte[] difficulty = SaveStore.encodeInt(55);
			
			final ByteArrayOutputStream bArrOS = new ByteArrayOutputStream();
			final DataOutputStream dOutS = new DataOutputStream(bArrOS);
			// writeUTF writes a two-byte length and then the modified UTF-8 bytes, which is the
			// format readUTF in getLevelName expects.
			dOutS.writeUTF("Master");
			final byte[] levelName = bArrOS.toByteArray();
				
			// The records are added in pairs. Record ids start at 1, so level k gets difficulty
			// record 2k-1 and name record 2k.
			for(int i = 0; i < SaveStore.LEVEL_MAX; i++)
			{				
				SaveStore.store.addRecord(difficulty, 0, difficulty.length);
				SaveStore.store.addRecord(levelName, 0, levelName.length);
			}
		}
	}
	
	/**
	 * Closes the record store.
	 */
	private static void closeStore() throws RecordStoreException
	{
		if(SaveStore.store != null)
		{
			SaveStore.store.closeRecordStore();
			SaveStore.store = null;
		}
	}
	
	/**
	 * Encode an integer as byte array for the record store
	 * @param value The value to encode
	 * @throws IOException 
	 */
	private static byte[] encodeInt(int value) throws IOException
	{
		final ByteArrayOutputStream bArrOS = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(bArrOS);
        // writeInt always yields four big-endian bytes, which is what decodeInt reads back.
        dataOutputStream.writeInt(value);
        
		return bArrOS.toByteArray();
	}
	
	/**
	 * Decode a byte array from the record store as integer
	 * @param bytes
	 * @return The decoded integer
	 * @throws IOException 
	 */
	private static int decodeInt(byte[] bytes) throws IOException
	{
		final ByteArrayInputStream bArrIS = new ByteArrayInputStream(bytes);
		final DataInputStream dataInputStream = new DataInputStream(bArrIS);
		
		// This throws if the record holds fewer than four bytes.
		return dataInputStream.readInt();
	}

	/**
	 * Queries the current difficulty of the level. Levels start by 1 not 0. If a level is out of range an exception
	 * is thrown.
	 * @param level
	 * @return
	 */
	public static int getDifficulty(int level)
	{
		if(level < 1 || level > SaveStore.LEVEL_MAX)
		{
			throw new IllegalArgumentException("Level of game out of range: " + level);
		}
		
		// default value if the record store cannot be read
		int difficulty = 55;
						
		try
		{
			SaveStore.initStore();
			// Difficulty records have odd ids; for example, level 3 reads record 5.
			difficulty = SaveStore.decodeInt(SaveStore.store.getRecord(level * 2 - 1));
			// Any exception is swallowed and the default of 55 is returned.
			SaveStore.closeStore();
			
		} catch (Exception e)
		{

		}
		
		return difficulty;
	}
	
	/**
	 * Sets the difficulty for a level. Levels start by 1 not 0. If a level is out of range an exception is thrown.
	 * @param level
	 * @param difficulty
	 */
	public static void setDifficulty(int level, int difficulty)
	{
		if(level < 1 || level > SaveStore.LEVEL_MAX)
		{
			throw new IllegalArgumentException("Level of difficulty out of range: " + level);
		}
		
		try
		{
			SaveStore.initStore();
			final byte[] encodedDifficulty = SaveStore.encodeInt(difficulty);
			// setRecord replaces the existing record, so the store layout set up by initStore
			// stays the same.
			SaveStore.store.setRecord(level * 2 - 1, encodedDifficulty, 0, encodedDifficulty.length);
			SaveStore.closeStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the player name stored for a level.
	 * @param level
	 * @return
	 */
	public static String getLevelName(int level)
	{
		if(level < 1 || level > SaveStore.LEVEL_MAX)
		{
			throw new IllegalArgumentException("Level of difficulty out of range: " + level);
		}
		
		String playerName = "Master";
		
		try
		{
			SaveStore.initStore();
			// Name records have even ids; for example, level 3 reads record 6. On failure the
			// default name is returned.
			final byte[] playerNameAsBytes = SaveStore.store.getRecord(level * 2);
			final ByteArrayInputStream bArrIS = new ByteArrayInputStream(playerNameAsBytes);
			final DataInputStream dataInputStream = new DataInputStream(bArrIS);
			playerName = dataInputStream.readUTF();
			SaveStore.closeStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return playerName;
	}
	
	/**
	 * Sets the player name stored for a level.
	 * @param level
	 * @param name
	 */
	public static void setLevelName(int level, String name)
	{
		if(level < 1 || level > SaveStore.LEVEL_MAX)
		{
			throw new IllegalArgumentException("Level of difficulty out of range: " + level);
		}
		
		try
		{
			SaveStore.initStore();
			final ByteArrayOutputStream bArrOS = new ByteArrayOutputStream();
			final DataOutputStream dOutS = new DataOutputStream(bArrOS);
			dOutS.writeUTF(name);
			byte[] levelName = bArrOS.toByteArray();
			// This overwrites the name record of the level, so the record count never grows after
			// initialisation.
			SaveStore.store.setRecord(level * 2, levelName, 0, levelName.length);
			SaveStore.closeStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
