/*
 * Stores one Serializable object per file with Java object streams. writeObject serializes an
 * object to a path and reports whether it worked. readObject deserializes from a File and yields
 * null whenever reading fails. getSerializableFile creates the directory and an empty file when
 * they are absent. Stream errors are caught inside each method, so callers check return values;
 * only file creation passes its IOException on.
 */
package com.evlador.user.sp;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableUtils {
    /**
     * 从文件中读取一个序列化之后的对象
     */
    public static <T extends Serializable> Object readObject(File file){
        // Stays null unless a whole object is read and cast, so an empty file, an unknown class or
        // any I/O error all lead to a null result.
        T t = null;
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            t = (T) in.readObject();
        } catch (EOFException e) {
            //当数据读取完毕后会回引发文件异常end off file
        } catch (IOException e) {
            //读取失败时返回null
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {

            // in stays null when opening the file or reading the stream header fails; then the
            // file stream, if it was opened, is closed on its own.
            try {
                if (in != null) {
                    in.close();
                } else if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * 写序列化对象
     *
     * @return 是否写入成功
     */
    public static <T extends Serializable> boolean writeObject(T t,String filePath) {
        ObjectOutputStream out = null;
        boolean isSuccess = false;
        try {
            // FileOutputStream creates or truncates the file at filePath; if its directory does
            // not exist, the constructor throws and false is returned.
            out = new ObjectOutputStream(new FileOutputStream(filePath));
            out.writeObject(t);
            // Set only after writeObject returns, so a failure while serializing leaves the result
            // false.
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * 获取文件，目录或文件不存在时创建
     */
    public static File getSerializableFile(String path, String fileName) throws IOException {
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        file = new File(file, fileName);
        // createNewFile leaves an existing file untouched, so a cached object survives repeated
        // calls; a newly created file is empty and reads back as null.
        if (!file.exists()) file.createNewFile();
        return file;
    }

}
