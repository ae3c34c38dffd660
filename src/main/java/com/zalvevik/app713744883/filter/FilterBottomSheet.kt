/*
 * Shows a bottom sheet that loads filter groups for a category through the hosting BaseActivity,
 * lets the user tick values, and reports the groups back through a FilterResultListener.
 * onCreateView reads the arguments and, while no groups are held, sends a request with what 33
 * carrying the Messenger built around ResponseHandler. The reply fills filterModels, reapplies the
 * selection passed in under "filters", builds the adapter and refreshes the buttons. Selection
 * state lives in each FilterModel's selectedValues, values_selected_count and the checked flags of
 * its values, while appliedFilters keeps the incoming selection so closing the sheet can put it
 * back.
 */
package com.zalvevik.app713744883.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.BaseActivity
import com.zalvevik.app713744883.checkout.AppInfoHelper
import com.zalvevik.app713744883.fragments.BaseBottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask

class FilterBottomSheet : BaseBottomSheetFragment() {

    private var transparentView: View? = null
    private var progressBar: DotProgressBar? = null
    private lateinit var buttonsLayout: LinearLayout
    /**
     * Created in onCreateView around ResponseHandler and passed with the request so the reply can
     * be handled there.
     */
    private var messenger: Messenger? = null
    private var categoryModel: CategoryModel = CategoryModel()
    private var integrationsModel:IntegrationsModel? = null
    private var keywords: String = ""

    /**
     * Every result goes through listener?., so with no listener set, apply, clear and cancel
     * results are dropped.
     */
    private var listener : FilterResultListener? = null
    fun setFilterResultListener(listener: FilterResultListener){
        this.listener = listener
    }
    /**
     * On each start, the sheet container's own background is made transparent so only the inflated
     * layout draws, and the sheet is forced fully expanded.
     */
    override fun onStart() {
        super.onStart()
        // Make background transparent
        val dialog = dialog
        if (dialog != null) {
            val sheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(sheetInternal)
            sheetInternal.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    interface FilterResultListener{
        fun onFilterResult(resultCode: Int, data: Intent)
    }
    private var noFilterText:TextView? = null

    /**
     * Notify activity
     */
    fun notifyActivity(what: Int, bundle: Bundle?) {
        // A detached fragment gives null here and nothing is sent; a host that is not a
        // BaseActivity makes this cast throw.
        val baseActivity = (activity as BaseActivity?)
        baseActivity?.sendServiceRequest(what, bundle, messenger)
    }

    private lateinit var filterRecyclerView: RecyclerView // Reference to the RecyclerView

    private lateinit var filterAdapter: FilterAdapter

    /**
     * Empty until the first reply arrives, which is what lets requestFilters send its request; it
     * becomes null if a reply's bundle has no list under that key.
     */
    private var filterModels:ArrayList<FilterModel>? = ArrayList()
    /**
     * Holds a new FilterModel built from each group passed in under "filters"; restoreSelections
     * reads selections back from these entries.
     */
    private var appliedFilters:ArrayList<FilterModel>? = ArrayList()
    private var sortOrder: String = ""

    // Add a flag to track if there are previously selected filters
    private var hasSelectedFilters: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.filter_bottomsheet, container, false)
        transparentView = root.findViewById(R.id.viewTrans)
        progressBar = root.findViewById(R.id.pbDot)
        noFilterText = root.findViewById(R.id.tvNoFilter)
        messenger = Messenger(ResponseHandler())

        filterRecyclerView = root.findViewById(R.id.elCategory) // Initialize RecyclerView

        buttonsLayout = root.findViewById(R.id.linButtons)
        // Initialize the RecyclerView component
        filterRecyclerView.layoutManager = LinearLayoutManager(context) // Set layout manager

        // Runs after the views are looked up because requestFilters, reached from here, calls
        // setLoadingState, which touches the lateinit buttonsLayout.
        loadArguments(arguments)

        return root
    }

    private fun loadArguments(bundle: Bundle?) {
        // Cleared first so no stale selection survives; a missing "filters" entry then makes
        // appliedFilters null, and a null bundle keeps all defaults but still sends a request.
        appliedFilters?.clear()
        bundle?.let { args ->
            categoryModel = args.getParcelable(getString(R.string.categorymodel)) ?: CategoryModel()
            integrationsModel = args.getSerializable(getString(R.string.integrations)) as? IntegrationsModel
            sortOrder = args.getString("sort_order", "")
            keywords = args.getString(getString(R.string.keywords),"")
            val list = args.getParcelableArrayList<FilterModel>("filters")
            appliedFilters = list?.map { filter ->
                FilterModel(filter)
            }?.toCollection(ArrayList())
            // True when at least one passed group already has a selected value, e.g. groups with
            // 0, 2 and 0 selections give true; updateButtons then keeps the apply button enabled
            // even after everything is unticked.
            val anySelected = appliedFilters?.any { it.selectedValues.size > 0 } ?: false
            hasSelectedFilters = anySelected
        }
        requestFilters()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners(view)
    }

    /**
     * Bind click listeners.
     */
    private fun bindClickListeners(root: View) {
        // Cancel path: the live groups are reset to the incoming selection and handed to the
        // adapter again, then the snapshot is emptied and the sheet closes without calling the
        // listener.
        root.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { v ->
            restoreSelections()
            if (::filterAdapter.isInitialized) filterAdapter.setItems(filterModels!!)
            appliedFilters?.clear()
            dismissSheet()
        }

        root.findViewById<TextView>(R.id.tvClearAll).setOnClickListener { v ->
            clearAllSelections()
        }
        root.findViewById<TextView>(R.id.tvApply).setOnClickListener { v ->
            finishWithFilters(false)
            dismissSheet()
        }
        // At this point filterModels is normally still empty, so the buttons start in their
        // disabled look unless hasSelectedFilters was set.
        updateButtons()
    }

    /**
     * Restore selections from appliedFilters (if present).
     * For each FilterModel in appliedFilters, find matching model in filterModels by id and set selectedValues & checked flags.
     */
    private fun restoreSelections() {
        // Snapshot groups with no id match in filterModels are skipped, and loaded groups with no
        // snapshot entry keep their state. A value counts as checked when the saved group holds a
        // checked value with the same label, e.g. saved "S" checked and "M" unchecked mark only S.
        appliedFilters?.forEach { saved ->
            filterModels?.firstOrNull { it.id == saved.id }?.apply {
                // restore selectedValues list and values_selected_count
                this.selectedValues.clear()
                this.selectedValues.addAll(saved.selectedValues)
                this.values_selected_count = saved.values_selected_count
                // set checked flags on models inside values
                this.values?.forEach { model ->
                    model.checked = saved.values.any { it.label == model.label && it.checked }
                }
            }
        }
    }

    private fun clearAllSelections() {
        filterModels?.forEach { model ->
            model.selectedValues.clear()
            model.values_selected_count = 0
            model.values?.forEach { it.checked = false }
        }
        if (::filterAdapter.isInitialized) filterAdapter.notifyDataSetChanged()
        appliedFilters?.clear() // also clear snapshot so cancel won't reapply old selection
        // Passing true makes finishWithFilters deliver a result even when filterModels is null, so
        // the caller hears about the cleared state instead of getting a cancel; the sheet is then
        // dismissed.
        finishWithFilters(true)
    }

    private fun updateButtons(){
        // True when any group has a positive count; a null filterModels gives null == true, which
        // is false.
        val anyNonEmptyValues_count = filterModels?.any { (it.values_selected_count) > 0 } == true

        // decide backgrounds/text colors according to whether result exists
        val btSortBg = if (anyNonEmptyValues_count) R.drawable.green_rectangle_1_border_corner_radius else R.drawable.gray_rectangle_corner_radius
        val btSortTextColor = if (anyNonEmptyValues_count) R.color.white else R.color.gray

        // btSortResult follows only the current selection, while btApplyFilter below may also stay
        // enabled from the incoming selection.
        val btApplyBg = if (anyNonEmptyValues_count) R.drawable.rectangle_theme_border_corner_radius else R.drawable.gray_rectangle_corner_radius
        val btApplyTextColor = if (anyNonEmptyValues_count) R.color.black else R.color.gray
        // btSortResult
        findCachedView(R.id.btSortResult)!!.let { btn ->
            (btn as TextView).let { tv ->
                tv.isEnabled = anyNonEmptyValues_count
                tv.background = ContextCompat.getDrawable(tv.context, btSortBg)
                tv.setTextColor(ContextCompat.getColor(tv.context, btSortTextColor))
            }
        }
        // btApplyFilter
        findCachedView(R.id.btApplyFilter)!!.let { btn ->
            (btn as TextView).let { tv ->
                // enable if there is a result OR there were previously selected filters
                tv.isEnabled = anyNonEmptyValues_count || hasSelectedFilters
                tv.background = ContextCompat.getDrawable(tv.context, btApplyBg)
                tv.setTextColor(ContextCompat.getColor(tv.context, btApplyTextColor))
            }

            // Ensure the button is clearly enabled if filters were previously selected
            if (hasSelectedFilters && !anyNonEmptyValues_count) {
                // Use a stronger/brighter background/text so it reads as enabled
                (btn as TextView).background = ContextCompat.getDrawable(requireContext(), R.drawable.green_rectangle_1_border_corner_radius)
                btn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
        }
    }

    /**
     * With groups loaded, both apply and clear deliver them; with filterModels null, clear still
     * delivers (with a null list extra) and apply reports RESULT_CANCELED with an empty Intent.
     * The sheet is dismissed in every case, including when deliverResult shows the offline message
     * instead of calling the listener.
     */
    private fun finishWithFilters(clear: Boolean) {
        if (filterModels != null) {
            deliverResult()
        } else {
            if (clear) {
                deliverResult()
            } else {
                listener?.onFilterResult(Activity.RESULT_CANCELED, Intent())
            }
        }
        dismissSheet()
    }

    private fun deliverResult() {
        // When NetworkUtils reports no connection, no result is sent at all and the user only sees
        // the message.
        if (NetworkUtils.isConnected()) {
            val intent = Intent().apply {
                // The whole list goes back, unselected groups included, so the receiver reads
                // selectedValues or values_selected_count per group; sort_order is returned only
                // when it came in non-empty.
                putExtra(getString(R.string.list), filterModels)
                if (!TextUtils.isEmpty(sortOrder)) {
                    putExtra("sort_order", sortOrder)
                }
            }
            listener?.onFilterResult(Activity.RESULT_OK,intent)
        } else {
            showMessage(getString(R.string.check_internet))
        }
    }

    /**
     * Request filters
     */
    private fun requestFilters() {
        // Sends only when nothing is loaded, so a sheet that already holds groups does not ask
        // again.
        if (filterModels == null || filterModels!!.isEmpty()) {
            val bundle = Bundle().apply {
                putString("app_details", AppInfoHelper.getInstance().getAppDetails(context).toString())
                putParcelable(getString(R.string.categorymodel), categoryModel)
                if (!TextUtils.isEmpty(keywords)) putString(getString(R.string.keywords), keywords)
                integrationsModel?.let { putSerializable(getString(R.string.integrations), it) }
            }
            // 33 is the request code for loading the filter list
            notifyActivity(33, bundle)
            // The overlay and progress dots stay up until handleResponse hides them.
            setLoadingState(View.VISIBLE, false)
        }
    }

    /**
     * With errorOccurred, the overlay and no-filter text are shown whatever visible says and the
     * button row is hidden; otherwise visible drives only the overlay and progress bar, and the
     * buttons are shown. Example: (GONE, true) after a failed reply leaves the overlay and message
     * with no buttons.
     */
    private fun setLoadingState(visible:Int, errorOccurred:Boolean){
        if(errorOccurred){
            transparentView?.visibility = View.VISIBLE
            noFilterText?.visibility = View.VISIBLE
            progressBar?.visibility = visible
            buttonsLayout.visibility = View.GONE
        }else{
            transparentView?.visibility = visible
            progressBar?.visibility = visible
            buttonsLayout.visibility = View.VISIBLE
        }
    }

    fun initAdapter(){
        if (filterModels != null && filterModels!!.isNotEmpty()) {
            // In the callback, isAdd makes child the group's only selected value, and
            // isNotifyAdapter decides whether the buttons refresh on that path; the other path
            // always refreshes them.
            filterAdapter = FilterAdapter(requireContext(), integrationsModel, filterModels!!) { group,child,isAdd,isNotifyAdapter ->
                if (isAdd){
                    addSelectedValue(group ?: FilterModel(), child ?: FilterValueModel())
                    if(isNotifyAdapter){
                        updateButtons()
                    }
                }else{
                    // Here the child's checked flag decides whether it is added to or removed from
                    // selectedValues. A child already present is not added twice, and the count
                    // drops only when remove found it, e.g. count 2 becomes 1 for a present child
                    // and stays 2 for an absent one.
                    if (child != null) {
                        if(child.checked){
                            if (group?.selectedValues?.contains(child) == false)
                            { group!!.selectedValues.add(child)
                                group.values_selected_count = group.values_selected_count+1}
                        }else{
                            if(group?.selectedValues?.remove(child) == true){
                                group!!.values_selected_count = group.values_selected_count-1
                            }
                        }
                    }
                    updateButtons()
                }
            }
            filterRecyclerView.adapter = filterAdapter
        }
    }

    /**
     * Finds the loaded group whose id equals group.id and replaces its selection with child alone,
     * so its count ends at 1; e.g. a group holding two values ends with just the new one. No match
     * leaves every group unchanged.
     */
    private fun addSelectedValue(group: FilterModel, child: FilterValueModel) {
        for (i in filterModels?.indices!!){
            val filterModel = filterModels?.get(i)
            if(filterModel?.id ==  group.id){
                val selectedValues = filterModel?.selectedValues
                if(selectedValues!= null){
                    if(selectedValues.isNotEmpty()){
                        selectedValues.clear()
                    }
                    selectedValues.add(0,child)
                }
                filterModel?.values_selected_count = selectedValues?.size ?: 0
                return
            }else{
                if (i == filterModels!!.indices.last){
                    return
                }
            }
        }
    }

    /**
     * Only lookups that found a view are stored, so a lookup made before the view exists is
     * retried on the next call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    fun findCachedView(viewId:Int):View?{
        viewCache[viewId]?.let { return it }
        val view = view?.findViewById<View>(viewId)
        if(view != null)
            viewCache[viewId] = view
        return view
    }
    fun clearViewCache(){
        viewCache.clear()
    }
    /**
     * Built in onCreateView on the main thread, so this no-argument Handler is bound to that
     * thread's Looper and replies are handled where views may be touched.
     */
    inner class ResponseHandler: Handler(){
        override fun handleMessage(msg: Message) {
            // 33 is the request code for loading the filter list
            if (msg.what == 33) {
                handleResponse(msg)
            }
        }

        /**
         * Handle the response of the filter list request
         */
        private fun handleResponse(msg: Message) {
            // Any exception thrown while reading the reply or building the list shows the error
            // state and is reported through ErrorReportTask.
            try {
                val bundle = msg.data
                val status = bundle.getBoolean("REQUEST_STATUS")
                if (status) {
                    setLoadingState(View.GONE, false)

                    val tag = bundle.getString("TAG")

                    // A successful reply with a different TAG only hides the loader and leaves the
                    // list untouched.
                    if (tag.equals(getString(R.string.list), ignoreCase = true)) {
                        filterModels = bundle.getParcelableArrayList(getString(R.string.list))
                        // Selections are restored onto the new list before the adapter is built
                        // from it, and updateButtons runs last so the buttons reflect the restored
                        // counts.
                        restoreSelections()
                        initAdapter()
                        updateButtons()
                    }

                } else {
                    setLoadingState(View.GONE, true)
                }
            } catch (e: Exception) {
                setLoadingState(View.GONE, true)
                ErrorReportTask(
                    context,
                    e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SOURCE,
                    javaClass.simpleName
                ).execute()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied once the view is gone so later findCachedView calls look up the new view tree
        // rather than returning views from the discarded one.
        clearViewCache()
    }
}
