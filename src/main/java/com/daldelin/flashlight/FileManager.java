package com.daldelin.flashlight;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Byte 0 holds NUMBER_OF_ITENS, and records start at DATA_POSITION.
 */
class FileManager {
    private static final int DATA_POSITION = 1;
    public static final int DEFAULT_DATA_LENGHT = 1;
    public static final int STRING_DATA_LENGHT = 25;
    /**
     * Per instance, so each file keeps its own count.
     */
    public byte NUMBER_OF_ITENS;

    private String fileName;
    private Context context;
    private FileOutputStream out;

    public FileManager(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        readHeader();
    }

    public boolean fileExist() {
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private void readHeader() {
        // readId -1 with length 1 maps to offset (-1*1)+1 = 0, the header byte.
        byte[] buffer = readFile(-1, DEFAULT_DATA_LENGHT);
        if (buffer == null) {
            return;
        }
        NUMBER_OF_ITENS = buffer[0];
    }

    private void writeHeader() {
        byte[] buffer = {NUMBER_OF_ITENS};
        writeByte(buffer, 0, 0);
    }

    public void writeByte(byte[] buffer, int index) {
        // Offset is 1 + index * the record's length, e.g. index 2 with 25 bytes gives 51.
        writeByte(buffer, DATA_POSITION + index * buffer.length, 0);
    }

    private void writeByte(byte[] buffer, int dataPsition, int dataAction) {
        try {
            // "rw" opens the file without truncating it, so the header and other records stay.
            RandomAccessFile outputStream = new RandomAccessFile(context.getFileStreamPath(fileName), "rw");
            try {
                FileChannel channel = outputStream.getChannel();
                channel.position(dataPsition);
                channel.write(ByteBuffer.wrap(buffer));
            } finally {
                outputStream.close();
            }
            // Every write away from offset 0 that succeeds raises the count and rewrites the
            // header. The header write uses offset 0, so it does not recurse.
            if (dataPsition != 0) {
                NUMBER_OF_ITENS++;
                writeHeader();
            }
        } catch (IOException exception) {
            // I/O errors are only logged, and callers get no signal.
            Log.d("teste", "Exception writeFile");
        }
    }

    public byte[] readFile(int readId, int dataLenght) {
        // For example, readId 2 with length 25 skips 51 bytes.
        readId = (readId * dataLenght) + DATA_POSITION;
        try (InputStream inputStream = context.openFileInput(fileName)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[dataLenght];

            int bytesRead;
            inputStream.skip(readId);
            // Reads one record of dataLenght from the offset. Any failure, including a missing
            // file, returns null.
            if ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("teste", "Exception readFile");
            return null;
        }
    }
}
