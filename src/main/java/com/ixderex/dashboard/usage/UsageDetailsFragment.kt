/*
 * Shows one subscription's usage in three tabs, data, talk and text, for a subscription id,
 * nickname and phone number passed as arguments by newInstance. When the view appears it shows a
 * progress bar. onActivityCreated then sets up an empty pager, selects the subscription on an
 * activity-scoped UsageViewModel, starts its usage load and observes tingUsage. On each success it
 * pulls the megabyte, message and minute entries for that subscription and rebuilds the pager and
 * tabs, while loading and errors keep the progress bar showing. The host activity must be a
 * ToolbarHost, which receives this screen's toolbar and has it cleared in onDestroy.
 */
package com.ixderex.dashboard.usage

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import com.ixderex.dashboard.R
import com.ixderex.dashboard.billing2.Result
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMegabytes
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMinutes
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMessages
import com.ixderex.dashboard.usage.ui.adapter.UsagePagerAdapter
import com.ixderex.dashboard.usage.state.callback.ToolbarHost
import com.ixderex.dashboard.usage.viewmodel2.UsageViewModel

import java.util.ArrayList

class UsageDetailsFragment : Fragment(R.layout.fragment_usage_details) {

    /**
     * Readable from outside but set only in onActivityCreated, from a provider scoped to the
     * activity.
     */
    var viewModel: UsageViewModel? = null
        private set
    /**
     * Set in onAttach and cleared in onDetach; the !! uses below rely on it being set between
     * those two calls.
     */
    private var listener: ToolbarHost? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = ""

        /* Show progress bar when we enter this screen */
        setProgressVisible(true)
    }

    fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<LinearLayout>(R.id.llProgress).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llProgress).visibility =
                View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProvider(
                it,
                ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
            ).get(UsageViewModel::class.java)
        }

        /* Subscription extras */
        val subscriptionId = arguments?.getInt("subscriptionId") as Int

        /* Populate details from extras to the view */
        val nickName = arguments?.getString("nickName") as String
        // These casts throw if the arguments lack nickName or phoneNumber, so the fragment must be
        // built with newInstance; a missing subscriptionId reads as 0 from getInt.
        requireView().findViewById<TextView>(R.id.nickName).text = nickName
        val phoneNumber = arguments?.getString("phoneNumber") as String
        requireView().findViewById<TextView>(R.id.phoneNumber).text = phoneNumber

        /* Setup view pager */
        setupPager(
            subscriptionId,
            ArrayList(),
            ArrayList(),
            ArrayList()
        )

        /* Load usage data */
        with(viewModel!!) {
            // The subscription is selected before its usage is loaded, and the observer then reads
            // entries for the same subscriptionId.
            selectSubscription(subscriptionId)

            loadUsage(subscriptionId)
            tingUsage.observe(viewLifecycleOwner, Observer { result ->
                when (result.status) {
                    Result.ResultStatus.LOADING -> setProgressVisible(true)
                    Result.ResultStatus.SUCCESS -> {
                        /* re-populate list */
                        val megabyteEntries = viewModel!!.getMegabyteEntries(subscriptionId)
                        val messageEntries = viewModel!!.getMessageEntries(subscriptionId)
                        val minuteEntries = viewModel!!.getMinuteEntries(subscriptionId)
                        setupPager(
                            subscriptionId,
                            megabyteEntries,
                            messageEntries,
                            minuteEntries
                        )
                        setProgressVisible(false)
                    }
                    // An error shows no message; it leaves the progress bar visible, the same as
                    // loading.
                    Result.ResultStatus.ERROR -> setProgressVisible(true)
                    else -> {
                    }
                }
            })
        }

        /* Setup toolbar */
        listener!!.setToolbar(requireView().findViewById<Toolbar>(R.id.actionbar_usage_details))
        // listener is non-null here because onAttach ran earlier, and a host that is not a
        // ToolbarHost already fails in onAttach.
        listener!!.setRefreshing(true)
    }

    private fun setupPager(
        subscriptionId: Int,
        usageMegabytes: ArrayList<UsageSubscriptionDetailsMegabytes>,
        usageMessages: ArrayList<UsageSubscriptionDetailsMessages>,
        usageMinutes: ArrayList<UsageSubscriptionDetailsMinutes>
    ) {
        with(requireView().findViewById<ViewPager2>(R.id.viewPager)) {
            adapter = null
            // The adapter takes minutes before messages, the reverse of this method's parameter
            // order; setupTabs labels position 0 data, 1 talk and the rest text.
            adapter = UsagePagerAdapter(
                requireActivity(),
                subscriptionId,
                usageMegabytes,
                usageMinutes,
                usageMessages
            )
        }
        // Tabs are linked again after every adapter change, so each rebuild attaches a new
        // mediator to the same TabLayout and pager.
        setupTabs()
    }

    private fun setupTabs() {
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tabs),
            requireView().findViewById<ViewPager2>(R.id.viewPager)
        ) { tab, position ->
            tab.text =
                when (position) {
                    // Any position past 1, such as 2, is labelled text.
                    0 -> getString(R.string.data)
                    1 -> getString(R.string.talk)
                    else -> getString(R.string.text)
                }
        }.attach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as ToolbarHost
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy runs before onDetach, so listener is still set here and the host drops this
        // screen's toolbar.
        listener!!.setToolbar(null)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object FACTORY {
        /**
         * Stores the three values under the keys onActivityCreated reads, so the keys in both
         * places must stay the same.
         */
        fun newInstance(
            subscriptionId: Int,
            nickName: String,
            phoneNumber: String
        ): UsageDetailsFragment {
            val fragment = UsageDetailsFragment()
            val args = Bundle()
            args.putInt("subscriptionId", subscriptionId)
            args.putString("nickName", nickName)
            args.putString("phoneNumber", phoneNumber)
            fragment.arguments = args
            return fragment
        }
    }
}
