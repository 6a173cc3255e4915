package events

/**
 * Posted when a downloaded programme guide has been imported into the store.
 */
class EpgDownloadCompleteEvent
