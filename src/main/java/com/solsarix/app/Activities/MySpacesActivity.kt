/*
 * Shows the current user's spaces from a Firestore collection as a list that grows ten rows at a
 * time. onCreate wires the views and calls get_Bottom_data, which keeps one live snapshot
 * listener. Each snapshot rebuilds templateModels from the entries that have not ended and that
 * belong to or include the stored user id. refreshdata then copies the first items entries into
 * templateModels_second, the list the adapter shows. Scrolling to the bottom raises items by ten,
 * pull-to-refresh registers the listener again, and onDestroy removes it.
 */
package com.solsarix.app.Activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.solsarix.app.Adapters.My_Spaces_Adapter
import com.solsarix.app.R
import com.solsarix.app.VideoModule.Models.TemplateModel

class MySpacesActivity : AppCompatActivity() {

    lateinit var recyclerView : RecyclerView
    lateinit var scroll_view : NestedScrollView
    lateinit var swipe : SwipeRefreshLayout


    var adapter: My_Spaces_Adapter?= null
    /**
     * Full filtered result of the latest snapshot, ordered newest lastmodified first; never handed
     * to the adapter directly.
     */
    var templateModels : MutableList<TemplateModel> = ArrayList()
    /**
     * The visible slice given to the adapter; refreshdata clears and refills this same list
     * object, so it must never be reassigned.
     */
    var templateModels_second : MutableList<TemplateModel> = ArrayList()


    var isScrolling: Boolean = false
    lateinit var manager: LinearLayoutManager


    var prefs : SharedPreferences? = null
    var currentItems : Int? = 0
    var totalItems : Int? = 0
    var scrolledOutItems : Int? = 0
    var progressBar: ProgressBar?= null


    /**
     * Number of rows to show: it starts at 10, grows by 10 on each bottom scroll and goes back to
     * 10 on every snapshot.
     */
    var items = 10


    var db : FirebaseFirestore ?= null
    /**
     * Held so that a refresh or onDestroy can detach the current listener before another one is
     * added.
     */
    private var spacesListener: ListenerRegistration? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_spaces)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        db = FirebaseFirestore.getInstance()

        progressBar = findViewById(R.id.progress_bar)
        recyclerView = findViewById(R.id.recycler_view)

        scroll_view = findViewById(R.id.scroll_view)
        swipe = findViewById(R.id.swipe)


        swipe.setOnRefreshListener {
            get_Bottom_data()
        }

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        manager = LinearLayoutManager(this)
        // Created before get_Bottom_data runs, because the snapshot callback calls refreshdata,
        // which uses adapter!!.
        adapter = My_Spaces_Adapter(this,templateModels_second,false)

        // Holds the "userid" value that the snapshot filter compares against each space's owner
        // and user list.
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE)

        get_Bottom_data()

        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (v != null) {
                // Reached the bottom: show ten more items after a short delay
                if (scrollY == ((v.getChildAt(0).measuredHeight - v.measuredHeight))) {
                    // For example, with 35 loaded spaces and 10 shown, the first bottom scroll
                    // sets items to 20 and refreshdata(20) shows 20 rows after two seconds.
                    items = items + 10
                    progressBar!!.visibility = View.VISIBLE
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        refreshdata(items)
                    }, 2000)
                }
            }
        })

    }


    //Refreshing the recycler view with the list
    internal fun refreshdata(i: Int) {
        templateModels_second.clear()
        // Adds entries in order while fewer than i have been copied, so the slice is the newest i;
        // when i exceeds the list size, every entry is shown.
        for (templateModel: TemplateModel in templateModels) {
            if (i > templateModels_second.size) {
                templateModels_second.add(templateModel)
            }
        }
        progressBar!!.visibility = View.GONE
        adapter!!.notifyDataSetChanged()
    }





    //Getting all the data
    private fun get_Bottom_data(){
        if (!templateModels.isEmpty()){
            templateModels.clear()
        }
        // Without this, each pull-to-refresh would add another listener, and every one of them
        // would rebuild the same lists.
        spacesListener?.remove()
        spacesListener = db!!.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").orderBy("lastmodified", Query.Direction.DESCENDING)
            .addSnapshotListener( object : EventListener<QuerySnapshot> {



                override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                    if (snapshot != null) {
                        // An empty result stops both spinners and leaves the rows on screen
                        // untouched.
                        if (snapshot.size() <= 0){
                            progressBar!!.visibility = View.GONE
                            swipe.isRefreshing = false
                            return
                        }

                        // Each snapshot carries the whole query result, so the list is rebuilt
                        // from scratch instead of being extended.
                        if (!templateModels.isEmpty()){
                            templateModels.clear()
                        }

                        for(documents in snapshot){
                            Log.d("TAG", "p")
                            var templateModel: TemplateModel ?= null
                            try {
                                templateModel = documents.toObject(TemplateModel::class.java)
                            }catch (e : java.lang.Exception){
                                e.printStackTrace()
                                Log.d("TAG", "kk"+e.message)
                            }

                            if (templateModel != null) {
                                // Duplicates are detected with contains, which relies on
                                // TemplateModel equality.
                                if (!templateModels.contains(templateModel)) {
                                    // Skip spaces that have already ended
                                    if (templateModel.endtime < System.currentTimeMillis()){
                                    }else{
                                        // Keep spaces owned by or shared with the current user
                                        if (templateModel.userid == prefs?.getString("userid",null) || templateModel.users.contains(prefs?.getString("userid",null))) {
                                            templateModels.add(templateModel)
                                        }
                                    }
                                }
                            }
                        }

                        progressBar!!.visibility = View.GONE
                        // Any data change returns the view to the first page of ten.
                        items = 10
                        refreshdata(10)
                        val handler = Handler(Looper.getMainLooper())
                        // The refresh spinner stays visible for two more seconds after the rows
                        // are updated.
                        handler.postDelayed({
                            swipe.isRefreshing = false
                        }, 2000)
                    } else if (e != null) {
                        Log.e("TAG", "Loading spaces failed: " + e.message)
                        Toast.makeText(this@MySpacesActivity, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                        progressBar!!.visibility = View.GONE
                        swipe.isRefreshing = false
                    }
                }
            })
    }


    override fun onDestroy() {
        // Detaching here keeps later snapshot events from touching the views of a destroyed
        // activity.
        spacesListener?.remove()
        spacesListener = null
        adapter?.stop_listening()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var value : Boolean
        when(item.itemId!!){
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                value = true
            }
            else -> {
                value = super.onOptionsItemSelected(item)
            }
        }
        return value
    }
}
