package org.velreren.net.httpengine.eventlistener;

/**
 * Further figures of a request, beside those of StatisticsEntity; none are collected yet.
 */
public class MoreStatisticsInfoEntity {
}
