/*
 * Reads a packet data file from a fixed local path and prints what Utils.uncompress returns for
 * its bytes. A read failure prints the error message to standard error instead.
 */
package com.brivavia.urule.exd.controller;

import com.brivavia.urule.Utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TestMain {
    public static void main(String[] args) {
        String filePath = "F:/logs/urule-client/packdata/401.data";
        try {
            // 读取文件
            byte[] bytes = Files.readAllBytes(Paths.get(filePath));

            // 尝试解压
            Utils.uncompress(bytes);

            // 处理解压后的数据
            System.out.println(Utils.uncompress(bytes));
        } catch (IOException e) {
            System.err.println("Error reading file: " + e.getMessage());
        }
    }



}
