package io.rong.imlib.model;

/**
 * Progress of one media download: the source URL, where the file is saved, and how many of its
 * bytes have arrived.
 */
public class DownloadInfo {
}
