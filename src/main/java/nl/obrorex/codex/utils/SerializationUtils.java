/*
 * Converts objects to and from byte arrays with Java object serialization over in-memory streams.
 * getBytes writes one object and returns the buffer's contents, while getObject reads one object
 * back and checks it against the requested class before casting. In both, the streams are closed
 * in finally blocks and any IOException from closing is swallowed, so only errors from writing or
 * reading reach the caller.
 */
package nl.obrorex.codex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializationUtils
{
    public static byte[] getBytes(Object obj) throws IOException
    {
        ByteArrayOutputStream byte_output_stream = new ByteArrayOutputStream();
        ObjectOutput object_output = null;

        try
        {
            object_output = new ObjectOutputStream(byte_output_stream);
            object_output.writeObject(obj);
            // The byte array is copied out before the finally block closes the streams.
            return byte_output_stream.toByteArray();
        }
        finally
        {
            if (object_output != null)
            {
                try
                {
                    object_output.close();
                }
                catch (IOException ex)
                {
                    // ignore close exception
                }
            }

            try
            {
                byte_output_stream.close();
            }
            catch (IOException ex)
            {
                // ignore close exception
            }
        }
    }

    @SuppressWarnings({ "unchecked" })
    public static <T> T getObject(Class<T> classObject, byte[] data) throws ClassNotFoundException, IOException
    {
        ByteArrayInputStream byte_input_stream = new ByteArrayInputStream(data);
        ObjectInput object_input = null;

        try
        {
            object_input = new ObjectInputStream(byte_input_stream);

            Object obj = object_input.readObject();

            // A null result or an object of another type is rejected, which is what makes the
            // unchecked cast below hold. For example, asking for String when an Integer was stored
            // throws ClassNotFoundException with "java.lang.Integer found, java.lang.String
            // expected".
            if ((obj != null) && (classObject.isAssignableFrom(obj.getClass())))
            {
                return (T) obj;
            }
            else
            {
                String found_name = (obj != null) ? obj.getClass().getName() : "null";
                throw new ClassNotFoundException(String.format("%s found, %s expected", found_name, classObject.getName()));
            }
        }
        finally
        {
            try
            {
                byte_input_stream.close();
            }
            catch (IOException ex)
            {
                // ignore close exception
            }

            if (object_input != null)
            {
                try
                {
                    object_input.close();
                }
                catch (IOException ex)
                {
                    // ignore close exception
                }
            }
        }
    }
}
