package com.elmeren.traveler.page.dialog

/**
 * Posted on the EventBus to close FeedbackDialogFragment; it carries nothing.
 */
class FeedbackDismissEvent
