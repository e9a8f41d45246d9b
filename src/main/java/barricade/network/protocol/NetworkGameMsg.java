package barricade.network.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

import tools.ProgramVersion;

/**
* A message of the game protocol. On the wire: a 4-byte length, then the
* message bytes, whose first byte is the message type.
*/
public abstract class NetworkGameMsg
{
    /** Largest message accepted from the network. */
    private static final int MAX_LENGTH = 1 << 20;

    /**
    * Retrieves the message as bytes, type byte first.
    */
    public abstract byte[] getBytes() throws UnsupportedEncodingException;

    /**
    * Traduces the program specific info to the specified version.
    */
    public void translateToProgramVersion(ProgramVersion version)
    {
    }

    /**
    * Traduces the program specific info from the specified version.
    */
    public void translateFromProgramVersion(ProgramVersion version)
    {
    }

    /**
    * Counts the bytes from offset to the next 0 byte.
    * @exception IndexOutOfBoundsException If no 0 byte follows.
    */
    protected static int getStringLength(byte[] content, int offset)
    {
        int end = offset;
        while (content[end] != 0)
            end += 1;
        return end - offset;
    }

    /**
    * Builds the message held in the given bytes.
    * @exception DataFormatException If the bytes are no valid message.
    */
    public static NetworkGameMsg parse(byte[] content) throws DataFormatException
    {
        if (content.length == 0)
            throw new DataFormatException("Empty message");
        if (content[0] == 8)
            return new TopologyMsg(content);
        return new CommandMsg(content);
    }

    /**
    * Reads one framed message.
    */
    public static NetworkGameMsg read(DataInputStream in)
        throws IOException, DataFormatException
    {
        int length = in.readInt();
        if (length < 0 || length > MAX_LENGTH)
            throw new DataFormatException("Invalid message length : " + length);
        byte[] content = new byte[length];
        in.readFully(content);
        return parse(content);
    }

    /**
    * Writes this message framed with its length.
    */
    public synchronized void write(DataOutputStream out) throws IOException
    {
        byte[] content = getBytes();
        synchronized (out)
        {
            out.writeInt(content.length);
            out.write(content);
            out.flush();
        }
    }
}
