/*
 * Holds static helpers for checking the network, formatting numbers and clearing a temp folder.
 * deleteTempFolder picks a root, the ".AutoEmoji" folder when external storage is available and
 * the app's files directory otherwise. It then hands that root to deleteRecursive, which deletes
 * depth-first. Both methods catch exceptions and only print them.
 */
package com.myapplication.common

import android.content.Context
import android.net.ConnectivityManager

import com.example.imageblurbg.FileUtil

import java.io.File
import java.text.NumberFormat
import java.util.Locale

class CommonMethods {

    companion object {

        fun isNetworkAvailable(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A non-null active network means only that a network is connected, not that the
            // internet can be reached.
            return cm.activeNetworkInfo != null
        }

        fun getFormatedAmount(amount: Long): String {
            // Example: 1234567 formats as "1,234,567" whatever the device locale is.
            return NumberFormat.getNumberInstance(Locale.US).format(amount)
        }

        fun deleteTempFolder(context: Context) {

            try {
                var path: String
                if (FileUtil.isSDAvailable()) {
                    path = FileUtil.getFolderName(".AutoEmoji") + File.separator
                } else {
                    path = context.filesDir.path + File.separator
                }

                val fileDir = File(path)
                deleteRecursive(fileDir)

            } catch (e: Exception) {
                e.printStackTrace()

            }

        }

        fun deleteRecursive(fileOrDirectory: File) {
            try {
                if (fileOrDirectory.isDirectory) {
                    // listFiles returns null on an I/O error, and iterating it then throws. The
                    // catch below stops this call, and the directory is not deleted.
                    for (child in fileOrDirectory.listFiles()) {
                        deleteRecursive(child)
                    }
                }
                // Runs after the children are removed, because File.delete fails on a non-empty
                // directory; a false result is ignored.
                fileOrDirectory.delete()
            } catch (e: Exception) {
                e.printStackTrace()

            }

        }
    }
}
