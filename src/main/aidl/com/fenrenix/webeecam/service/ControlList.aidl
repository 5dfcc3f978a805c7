package com.fenrenix.webeecam.service;

parcelable ControlList;
