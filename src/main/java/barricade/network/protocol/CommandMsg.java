package barricade.network.protocol;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

/**
* Every message but the topology: a type byte, then text fields each
* terminated by a 0 byte.
*/
public class CommandMsg extends NetworkGameMsg
{
    public static final byte CONNECT = 1;
    public static final byte ACCEPT = 2;
    public static final byte REFUSE = 3;
    public static final byte CHAT = 4;
    public static final byte CREATE_GAME = 5;
    public static final byte JOIN = 6;
    public static final byte LEAVE = 7;
    public static final byte START = 9;
    public static final byte ACTION = 10;
    public static final byte KICK = 11;
    public static final byte GAME_OVER = 12;
    public static final byte INFO = 13;

    private byte type;
    private String[] fields;

    /**
    * Creates a message of a type with its fields; each is written with String.valueOf.
    */
    public CommandMsg(byte type, Object... fields)
    {
        this.type = type;
        this.fields = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
            this.fields[i] = String.valueOf(fields[i]);
    }

    /**
    * Builds a message from its bytes.
    * @exception DataFormatException If the type is unknown or a field is not terminated.
    */
    public CommandMsg(byte[] content) throws DataFormatException
    {
        if (content.length == 0 || content[0] < CONNECT || content[0] > INFO || content[0] == 8)
            throw new DataFormatException("Not a valid command msg");
        type = content[0];
        List<String> list = new ArrayList<String>();
        int offset = 1;
        try
        {
            while (offset < content.length)
            {
                int length = getStringLength(content, offset);
                list.add(new String(content, offset, length, StandardCharsets.UTF_8));
                offset += length + 1;
            }
        }
        catch (IndexOutOfBoundsException exception)
        {
            throw new DataFormatException("Truncated command msg");
        }
        fields = list.toArray(new String[0]);
    }

    public byte[] getBytes() throws UnsupportedEncodingException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(type);
        for (String field : fields)
        {
            byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
            stream.write(bytes, 0, bytes.length);
            stream.write(0);
        }
        return stream.toByteArray();
    }

    public byte getType()
    {
        return type;
    }

    public int getFieldCount()
    {
        return fields.length;
    }

    /**
    * Retrieves field i as text, "" when the message has fewer fields.
    */
    public String getField(int i)
    {
        return i < fields.length ? fields[i] : "";
    }

    /**
    * Retrieves field i as an int, 0 when it is missing or not a number.
    */
    public int getInt(int i)
    {
        try
        {
            return Integer.parseInt(getField(i));
        }
        catch (NumberFormatException exception)
        {
            return 0;
        }
    }

    public String toString()
    {
        return "CommandMsg " + type + " " + java.util.Arrays.toString(fields);
    }
}
