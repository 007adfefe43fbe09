/*
 * Builds a grid of the files in getFolder under the app name, read once in onCreate. Each file is
 * wrapped in an Image that holds its absolute path.
 */
package com.example.imageblurbg

import android.content.Intent
import android.os.Bundle
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.imageblurbg.CustomGalleryModule.Poster_DialogAlbumImageAdapter
import com.example.imageblurbg.model.Image
import com.example.imageblurbg.utils.Utils

/**
 * Lists the pictures the editor saved, newest first. A tap opens that picture in Share.
 */
class MyCreation : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.albuminside_activity)
        findViewById<TextView>(R.id.txtTitle).text = "My Creation"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }

        // A missing or unreadable folder gives null from listFiles, and the grid is then empty.
        val files = FileUtil.getFolder(this, resources.getString(R.string.app_name)).listFiles() ?: arrayOf()
        // Newest modification time first. Equal times fall back to name, descending, so the order
        // stays the same from run to run.
        val images = ArrayList(files.filter { it.isFile }
            .sortedWith(compareByDescending<java.io.File> { it.lastModified() }.thenByDescending { it.name })
            .map { file -> Image().also { it.path = file.absolutePath } })

        val grid = findViewById<GridView>(R.id.albumGridView)
        val adapter = Poster_DialogAlbumImageAdapter(this, images)
        // Each cell gets a third of the screen width, e.g. 360 px on a 1080 px screen.
        adapter.setLayoutParams(resources.displayMetrics.widthPixels / 3)
        grid.adapter = adapter
        // A tap writes "My Creation" to Utils.str_act before starting ShareActivity. position
        // indexes images, the same list the adapter was given, and that file's path goes under
        // "image_path".
        grid.setOnItemClickListener { _, _, position, _ ->
            Utils.str_act = "My Creation"
            val intent = Intent(this, ShareActivity::class.java)
            intent.putExtra("image_path", images[position].path)
            startActivity(intent)
        }
    }
}
